/*
 * Records the outcome of checking one formal requirement against one input vector: whether it was
 * violated or fulfilled and at what depth, the depths at which observer statuses and coverage
 * goals were reached, the execution status and any overflow details. The constructor stores only
 * the requirement and the vector, and the setters fill in the rest. Throughout, a null depth means
 * "not reached". getFulfillment and getCoverage turn the stored depths into verdicts, and the
 * other getters return the stored values.
 */
package ct.formaltest.internal.legacy;

import adt.interfaces.Harness.FormalRequirement;
import adt.interfaces.Harness.Goal;

import com.google.common.base.Preconditions;

import ct.engine.EngineService.InputVector;
import ct.formaltest.Coverage;
import ct.formaltest.ExecutionStatus;
import ct.formaltest.FormalTestResults.FormalTestResult;
import ct.formaltest.FormalTestResults.OverflowData;
import ct.formaltest.Fulfillment;
import ct.universal.pattern.observergeneration.UpEventTypes;
import ct.values.Value;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class FormalTestResultImpl implements FormalTestResult {

    private ExecutionStatus executionStatus;
    /**
     * Null while no violation is recorded; getFulfillment treats any non-null value as VIOLATED,
     * even when fulfillmentDepth is also set.
     */
    private Long violationDepth;
    private Long fulfillmentDepth;
    /**
     * Has no default, so it must be set through setObserverAditionalGoals before
     * getDepthUpStatusReached is called.
     */
    private Map<UpEventTypes, Long> supStatusToDepth;
    /**
     * Each key is a known goal; a null value means the goal was never covered, and a non-null
     * value is the depth at which it was first covered.
     */
    private Map<Goal, Long> coverageGoalToDepthWhenCovered;
    private FormalRequirement formalRequirement;
    private InputVector vector;
    private OverflowDataImpl overflowData;

    public FormalTestResultImpl(FormalRequirement freq, InputVector inputVector) {
        formalRequirement = freq;
        vector = inputVector;
        // Starting with an empty map lets the goal and coverage getters run before the setter is
        // called. If the setter later stores null, only getAllGoals and getCoverageInformation
        // check for it.
        coverageGoalToDepthWhenCovered = Collections.emptyMap();
    }

    @Override
    public Set<Goal> getAllGoals() {
        if (coverageGoalToDepthWhenCovered == null) {
            return Collections.emptySet();
        }
        return coverageGoalToDepthWhenCovered.keySet();
    }

    @Override
    public FormalRequirement getFormalRequirement() {
        return formalRequirement;
    }

    @Override
    public InputVector getExecutionRecord() {
        return vector;
    }

    @Override
    public Long getDepthOfViolation() {
        return violationDepth;
    }

    @Override
    public Long getDepthOfFulfillment() {
        return fulfillmentDepth;
    }

    @Override
    public Long getDepthUpStatusReached(UpEventTypes supStatus) {
        return supStatusToDepth.get(supStatus);
    }

    @Override
    public Map<UpEventTypes, Long> getObserverAdditionalGoals() {
        return supStatusToDepth;
    }

    @Override
    public Map<Goal, Boolean> getCoverageInformation() {
        if (coverageGoalToDepthWhenCovered == null) {
            // Null is passed on as null instead of as an empty map, so callers can tell "no
            // coverage data" apart from "no goals".
            return null;
        }
        Map<Goal, Boolean> result = new HashMap<>();
        coverageGoalToDepthWhenCovered.forEach((goal, depth) -> {
            // A goal counts as covered when it has a depth; for example {g1=3, g2=null} becomes
            // {g1=true, g2=false}.
            result.put(goal, depth != null);
        });
        return result;
    }

    @Override
    public Map<Goal, Long> getCoverageDepthInformation() {
        return coverageGoalToDepthWhenCovered;
    }

    @Override
    public Set<Goal> getAllGoalUids(boolean includeUnreached) {
        Set<Goal> goals = new HashSet<>();
        // With includeUnreached false, only goals that have a depth are kept; otherwise every key
        // is returned.
        if (!includeUnreached) {
            for (Goal goal : coverageGoalToDepthWhenCovered.keySet()) {
                if (coverageGoalToDepthWhenCovered.get(goal) != null) {
                    goals.add(goal);
                }
            }
        } else {
            goals.addAll(coverageGoalToDepthWhenCovered.keySet());
        }
        return goals;
    }

    @Override
    public Long getDepthGoalReached(Goal goal) {
        return coverageGoalToDepthWhenCovered.get(goal);
    }

    @Override
    public Fulfillment getFulfillment() {
        // The checks run in order, so violation takes precedence: if both depths are set, the
        // result is VIOLATED.
        if (violationDepth == null && fulfillmentDepth == null) {

            return Fulfillment.INCONCLUSIVE;

        } else if (violationDepth != null) {

            return Fulfillment.VIOLATED;

        } else if (fulfillmentDepth != null) {

            return Fulfillment.FULFILLED;

        } else {

            throw new IllegalStateException("Unexpected internal DMO state.");
        }
    }

    @Override
    public Coverage getCoverage(BigDecimal threshold) {
        int totalNumberOfGoals = coverageGoalToDepthWhenCovered.size();
        // This check runs before the threshold is validated, so an empty goal map returns NO_GOALS
        // even for an out-of-range or null threshold.
        if (totalNumberOfGoals == 0) {
            return Coverage.NO_GOALS;
        }

        long coveredGoals = coverageGoalToDepthWhenCovered.values().stream()
                .filter(depth -> depth != null)
                .count();
        // The threshold is a percentage from 0 to 100 inclusive; any other value throws
        // IllegalArgumentException.
        Preconditions.checkArgument(
                threshold.compareTo(BigDecimal.ZERO) >= 0,
                "Expected threshold to be in [0, 100], but was " + threshold);
        Preconditions.checkArgument(
                threshold.compareTo(BigDecimal.valueOf(100l)) <= 0,
                "Expected threshold to be in [0, 100], but was " + threshold);
        // Compare 100 * covered >= threshold * total instead of computing the
        // covered percentage with integer division, which would round down
        // (e.g. 1 of 2 goals would not give 50).
        if (BigDecimal.valueOf(100l).multiply(BigDecimal.valueOf(coveredGoals))
                .compareTo(threshold.multiply(BigDecimal.valueOf(totalNumberOfGoals)))
                >= 0) {
            // With 2 of 3 goals covered, a threshold of 66 gives 200 >= 198 and returns COVERED,
            // while 66.67 gives 200 < 200.01 and returns PARTIALLY_COVERED. A threshold of 0
            // returns COVERED even when no goal is covered.
            return Coverage.COVERED;
        } else if (coveredGoals > 0) {
            return Coverage.PARTIALLY_COVERED;
        } else {
            // Reached only when the threshold is above zero and no goal has a depth.
            return Coverage.NOT_COVERED;
        }
    }

    @Override
    public ExecutionStatus getExecutionStatus() {
        return executionStatus;
    }

    /**
     * The concrete return type narrows the interface's OverflowData, so callers get an
     * OverflowDataImpl. It is null until setOverflowData is called.
     */
    @Override
    public OverflowDataImpl getOverflowData() {
        return overflowData;
    }

    public void setExecutionStatus(ExecutionStatus executionStatus) {
        this.executionStatus = executionStatus;
    }

    public void setDepthOfViolation(Long violationDepth) {
        this.violationDepth = violationDepth;
    }

    public void setDepthOfFulfillment(Long fulfillmentDepth) {
        this.fulfillmentDepth = fulfillmentDepth;
    }

    /**
     * Stores the caller's map itself, so later changes to that map show through
     * getObserverAdditionalGoals.
     */
    public void setObserverAditionalGoals(Map<UpEventTypes, Long> supStatusToDepth) {
        this.supStatusToDepth = supStatusToDepth;
    }

    public void setCoverageGoalUidToDepthWhenCovered(Map<Goal, Long> coverageGoalToDepthWhenCovered) {
        this.coverageGoalToDepthWhenCovered = coverageGoalToDepthWhenCovered;
    }

    public void setOverflowData(OverflowDataImpl overflowData) {
        this.overflowData = overflowData;
    }

    /**
     * Immutable pair of a Value and a string id, both fixed at construction.
     */
    public static class OverflowDataImpl implements OverflowData {

        private final Value expressionValue;
        private final String fsUid;

        public OverflowDataImpl(Value expressionValue, String fsUid) {
            this.expressionValue = expressionValue;
            this.fsUid = fsUid;
        }

        @Override
        public Value expressionIndex() {
            return expressionValue;
        }

        @Override
        public String fsUid() {
            return fsUid;
        }
    }
}
