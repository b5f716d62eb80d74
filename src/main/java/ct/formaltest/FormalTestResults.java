package ct.formaltest;

import adt.interfaces.Harness;

import ct.engine.EngineService;
import ct.universal.pattern.observergeneration.UpEventTypes;
import ct.values.Value;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * Result set of one FormalTestService execution, with each entry carrying its own formal
 * requirement.
 */
public interface FormalTestResults { 

    /**
     * Iteration order is up to the implementation; FormalTestResultsImpl keeps insertion order.
     */
    Collection<FormalTestResult> results();
 
    
    /**
     * Represents the formal results of a formal test execution.
     *
     */
    public static interface FormalTestResult extends SimpleFormalTestResult {
         
        /**
         * Returns all goals of the observer. 
         *
         * @return The goals.
         */
        Set<Harness.Goal> getAllGoals();


        /**
         * The requirement that the depths, goals and verdict of this result refer to.
         */
        Harness.FormalRequirement getFormalRequirement();
        /**
         * Returns the raw execution records.
         *
         * @return The execution records.
         */
        EngineService.InputVector getExecutionRecord();

        /**
         * Returns the depth of violation. If the formal requirement was not violated, the returned value is negative.
         *
         * @return The depth of violation.
         */
        @Override
        Long getDepthOfViolation();

        /**
         * Returns the depth of fulfillment. If the formal requirement was not fulfilled, the returned value is
         * negative.
         *
         * @return The depth of fulfillment.
         */
        @Override
        Long getDepthOfFulfillment();

        /**
         * Returns the depth up to which the the type of up event was reached.
         *
         * @param upEventType The up event for which the depth reached shall be returned.
         * @return The observer steps up to which this up event was reached. Null if this up event type was not reached.
         */
        Long getDepthUpStatusReached(UpEventTypes upEventType);

        /**
         * Returns the goals of any additionally added observers in this test, keyed by up event type.
         *
         * @return The additional observer goals with their depths.
         */
        Map<UpEventTypes, Long> getObserverAdditionalGoals();


        /**
         * Returns the information whether the goals were reached or not.
         *
         * @return The reached information.
         */
        Map<Harness.Goal, Boolean> getCoverageInformation();

        /**
         * Returns the coverage information about every goal.
         *
         * @return The coverage infos.
         */
        Map<Harness.Goal, Long> getCoverageDepthInformation();

        Set<Harness.Goal> getAllGoalUids(boolean includeUnreached);

        /**
         * Returns the first depth in the engine record where the goal was covered, values are numbers starting at 0.
         * Null is returned if the goal was not covered.
         *
         * @param goal The goal.
         * @return The depth or null.
         */
        Long getDepthGoalReached(Harness.Goal goal);

        /**
         * Redeclared from SimpleFormalTestResult; the verdict is one of FULFILLED, INCONCLUSIVE or
         * VIOLATED.
         */
        @Override
        Fulfillment getFulfillment();

        /**
         * Returns the coverage status of this formal basedTestRequirement.
         *
         * @param goalReachability The minimal rate where the goals exceeding this threshold are goal reachable.
         * @return The {@link Coverage}.
         * @see Coverage
         */
        Coverage getCoverage(BigDecimal goalReachability);

        /**
         * Returns the status of this formal basedTestRequirement's model execution.
         *
         * @return The {@link ExecutionStatus}.
         * @see ExecutionStatus
         */
        ExecutionStatus getExecutionStatus();

        /**
         * Returns overflow information associated with this test requirement.
         *
         * @return The overflow information.
         */
        OverflowData getOverflowData();

    }

    /**
     * Contains information about an arithmetic overflow.
     *
     */
    public static interface OverflowData {

        /**
         * Returns information about where this overflow was caused in the model.
         *
         * @return The expression index.
         */
        Value expressionIndex();

        /**
         * Returns the RawFsLocation (hexadecimal uid) for the functionscope in which the overflow occured.
         *
         * @return The RawFsLocation for the functionscope.
         */
        String fsUid();

    }

    /**
     * Minimal view of a result: the two depths and the verdict. A missing violation or fulfillment
     * is marked by a negative depth, not by null. By contrast, getDepthGoalReached returns null
     * for a goal that was not reached, so callers must handle both conventions.
     */
    public static interface SimpleFormalTestResult {
    	/**
         * Returns the depth of violation. If the formal requirement was not violated, the returned value is negative.
         *
         * @return The depth of violation.
         */
        Long getDepthOfViolation();

        /**
         * Returns the depth of fulfillment. If the formal requirement was not fulfilled, the returned value is negative.
         *
         * @return The depth of fulfillment.
         */
    	Long getDepthOfFulfillment();

        Fulfillment getFulfillment();

    }
}
