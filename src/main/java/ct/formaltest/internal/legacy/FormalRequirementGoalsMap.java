package ct.formaltest.internal.legacy;

import adt.interfaces.Harness.FormalRequirement;

import com.google.common.base.Preconditions;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps each formal requirement to the goals generated for it.
 */
public class FormalRequirementGoalsMap {
	
	/**
	 * Keyed by `FormalRequirement` equality; each requirement may be registered only once.
	 */
	private Map<FormalRequirement, FormalRequirementGoalList> reqToGoals = new HashMap<>();
	
	public void addFormalRequirementGoals (FormalRequirement reqKey, FormalRequirementGoalList goals) {
		// A second registration of an equal requirement throws `IllegalArgumentException`.
		Preconditions.checkArgument(reqToGoals.get(reqKey) == null, "Unexpectedly found goals for a FormalRequirement -- the FormalRequirement should be processed only once.");
		reqToGoals.put(reqKey, goals);
	}

	/**
	 * 
	 * @param reqKey
	 * @return null if no goals have been created for reqKey
	 */
	public FormalRequirementGoalList getFormalRequirementGoals (FormalRequirement reqKey) {
		// Null when the requirement was never registered.
		return reqToGoals.get(reqKey);
	}
	
}
