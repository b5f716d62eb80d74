/*
 * Collects the observers generated for one formal requirement: the commitment observer, status
 * goals keyed by event kind together with their goal-to-observer map, and the coverage goal
 * observers. Every observer added through these methods also joins one set, which FTEngineInstance
 * uses as the task's goals. The getters return the live collections, not copies.
 */
package ct.formaltest.internal.legacy;

import adt.interfaces.Harness.Goal;

import ct.engine.boolobservers.BoolObserver;
import ct.universal.pattern.observergeneration.UpEventTypes;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Holds all generated goals for a single formal requirement.
 *
 */
public class FormalRequirementGoalList {
	
	private BoolObserver commitmentResultGoalKey;
	private Map<UpEventTypes, Goal> enumToGoal = new HashMap<>();
	private Map<Goal, BoolObserver> goalToObs = new HashMap<>();
	private Map<Goal, BoolObserver> reqCovGoals = new HashMap<>();
	
	/**
	 * The union of all observers added, so repeated calls keep observers from earlier calls.
	 */
	private Set<BoolObserver> boolObservers = new HashSet<>();

	public Set<BoolObserver> getAllGoalObservers() {
		return boolObservers;
	}

	public void setCommitmentGoal(BoolObserver goal) {
		commitmentResultGoalKey = goal;
		boolObservers.add(goal);
	}

	public BoolObserver getCommitmentGoal() {
		return commitmentResultGoalKey;
	}

	public void addSupStatusGoals (UpEventTypes eventType, Goal goal, BoolObserver observer) {
		enumToGoal.put(eventType, goal);
		goalToObs.put(goal, observer);
		boolObservers.add(observer);
	}

	public Map<Goal, BoolObserver> getGoalToObs(){
		return goalToObs; 
	}
	
	public Map<UpEventTypes, Goal> getEnumToGoal () {
		return enumToGoal;
	}

	public void addRequirementCoverageGoals(final Map<Goal, BoolObserver> reqCovGoalForFormalReq) {
		// Replaces the coverage map, but observers from a previous map stay in the union set.
		reqCovGoals = reqCovGoalForFormalReq;
		boolObservers.addAll(reqCovGoalForFormalReq.values());
	}

	public Map<Goal, BoolObserver> getRequirementCoverageGoals() {
		return reqCovGoals;
	}
	
}
