/*
 * Three verdicts for a formal requirement, each with a readable label that getName returns.
 */
package ct.formaltest;

public enum Fulfillment {

    FULFILLED("Fulfilled"),
    INCONCLUSIVE("Inconclusive"),
    VIOLATED("Violated");

    private String name;

    private Fulfillment(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

}
