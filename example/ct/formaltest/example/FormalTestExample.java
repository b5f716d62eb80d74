package ct.formaltest.example;

import adt.interfaces.Harness;

import ct.formaltest.FormalTestResults;
import ct.formaltest.FormalTestResults.FormalTestResult;
import ct.formaltest.FormalTestService;
import ct.formaltest.FormalTestService.MappableVector;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.TreeMap;

/**
 * Runs the formal test of a small brake light harness on the vector files given as arguments (CSV by their
 * {@code .csv} ending, MDF otherwise) and prints one line per result.
 */
public class FormalTestExample {

    public static void main(String[] args) {
        List<MappableVector> vectors = new ArrayList<>();
        for (String path : args) {
            MappableVector vector = new MappableVector();
            vector.mdfOrCsvFile = new File(path);
            vector.identifierMapper = Optional.empty();
            vector.vectorType = path.endsWith(".csv") ? Optional.of("CSV") : Optional.empty();
            vector.id = path;
            vectors.add(vector);
        }

        FormalTestResults results = FormalTestService.getInstance().execute(createHarness(), vectors, null);

        // One result per requirement and vector, in that order.
        int index = 0;
        for (FormalTestResult result : results.results()) {
            String vectorId = vectors.get(index++ % vectors.size()).id;
            FormalTestResults.OverflowData overflow = result.getOverflowData();
            System.out.println(String.join(" | ", result.getFormalRequirement().name, vectorId,
                    String.valueOf(result.getExecutionStatus()), result.getFulfillment().getName(),
                    "violation depth " + result.getDepthOfViolation(),
                    "fulfillment depth " + result.getDepthOfFulfillment(),
                    result.getCoverage(BigDecimal.valueOf(100)).getName(),
                    "UP " + new TreeMap<>(result.getObserverAdditionalGoals()),
                    overflow == null ? "no overflow" : "overflow " + overflow.expressionIndex() + " in " + overflow.fsUid()));
        }
    }

    /**
     * The brake light must be on while the brake is pressed, as long as the speed is in range. The observer
     * variables that the model computes are named as in the sample vectors.
     */
    private static Harness createHarness() {
        Harness harness = new Harness();
        for (String id : List.of("brake", "speed")) {
            Harness.Input input = new Harness.Input();
            input.id = id;
            harness.harnessScope.inputs.add(input);
        }

        Harness.Assumption speedInRange = new Harness.Assumption();
        speedInRange.name = "SpeedInRange";
        speedInRange.assumptionViolationGoal = goal("asm_violated");
        speedInRange.assumptionNotViolatedInvariantGoal = goal("asm_ok");

        Harness.FormalRequirement requirement = new Harness.FormalRequirement();
        requirement.name = "BrakeLightOnBraking";
        requirement.fulfillmentGoal = goal("req_violated");
        requirement.additionalGoals.addAll(List.of(goal("req_fulfillment_seen"), goal("req_exit_seen"),
                goal("cov_brake_pressed"), goal("cov_speed_high")));
        requirement.overflowVariable = new Harness.Variable();
        requirement.overflowVariable.variableIdentifier = "req_overflow";
        requirement.overflowVariable.variableType = "int";
        requirement.assumptions.add(speedInRange);
        harness.formalRequirements.add(requirement);
        return harness;
    }

    /**
     * A goal reached where the int variable is 1.
     */
    private static Harness.Goal goal(String variableIdentifier) {
        Harness.Goal goal = new Harness.Goal();
        goal.variableIdentifier = variableIdentifier;
        goal.variableType = "int";
        goal.expectedValue = "1";
        return goal;
    }
}
