/*
 * Four coverage outcomes, each paired with a readable label that getName returns.
 */
package ct.formaltest;

public enum Coverage {

    COVERED("Covered"),
    PARTIALLY_COVERED("Partially covered"),
    NOT_COVERED("Not covered"),
    NO_GOALS("No goals");

    private String name;

    private Coverage(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

}
