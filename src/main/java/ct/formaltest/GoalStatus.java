/*
 * Three goal states, each with a readable label that getName returns.
 */
package ct.formaltest;

public enum GoalStatus {

	COVERED("Covered"),
	UNKNOWN("Unknown"),
	UNREACHABLE("Unreachable");

	private String name;

	private GoalStatus(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

}
