/*
 * Tests run FormalTestService's execute and executeOnEngineVectors on harnesses built in code and
 * on small vectors written as CSV text into a temporary directory. The helpers give each goal an
 * int variable that counts as reached where it is 1, and each vector has columns named after these
 * variables, so a row of a file is one step and its cells decide what the result reports. The
 * tests expect results in requirement-major order: every vector for the first requirement, then
 * every vector for the next. RenamingMapper and RecordingMonitor record what the service does with
 * a mapper and a monitor, so tests can check closing, progress and cancellation.
 */
package ct.formaltest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import adt.interfaces.Harness;

import ct.architecture.Identifier;
import ct.core.DetailedMonitor;
import ct.core.UserCancelException;
import ct.engine.EngineException;
import ct.engine.EngineService;
import ct.formaltest.FormalTestResults.FormalTestResult;
import ct.formaltest.FormalTestService.IdentifierMapper;
import ct.formaltest.FormalTestService.MappableVector;
import ct.universal.pattern.observergeneration.UpEventTypes;
import ct.values.Value;
import ct.values.types.TypeInt64;
import ct.vector.accessor.VectorReader;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the formal test through {@link FormalTestService#getInstance()}. The engine replays the vectors, so a vector
 * holds the values of the observer variables as well as the inputs.
 */
class FormalTestServiceTest {

    /**
     * JUnit gives each test a fresh directory and deletes it afterwards, so tests may reuse file
     * names such as a.csv without clashing.
     */
    @TempDir
    Path dir;

    private final FormalTestService service = FormalTestService.getInstance();

    @Test
    void csvVectorsGiveOneResultPerRequirementAndVectorWithVerdictsAndDepths() throws IOException {
        // R1 has one UP status goal, which makes a fulfillment visible; R2 has none. Both are
        // violated where the column violated is 1.
        Harness harness = harness(requirement("R1", "r_fulfillment_seen"), requirement("R2"));
        // Traced per file, a row being one step: violated.csv reaches violated at step 1;
        // fulfilled.csv reaches r_fulfillment_seen at step 2; neither.csv reaches nothing;
        // both.csv reaches the fulfillment at step 0 and the violation at step 2.
        List<MappableVector> vectors = vectors(
                csv("violated.csv", "violated,r_fulfillment_seen", "0,0", "1,0", "0,0"),
                csv("fulfilled.csv", "violated,r_fulfillment_seen", "0,0", "0,0", "0,1"),
                csv("neither.csv", "violated,r_fulfillment_seen", "0,0"),
                // A violation takes precedence over a fulfillment.
                csv("both.csv", "violated,r_fulfillment_seen", "0,1", "0,0", "1,0"));

        // A null monitor is accepted here; the three-argument form takes no sanity check flag.
        List<FormalTestResult> results = results(service.execute(harness, vectors, null));

        // Two requirements times four vectors gives eight results, grouped by requirement.
        assertEquals(List.of("R1", "R1", "R1", "R1", "R2", "R2", "R2", "R2"),
                results.stream().map(r -> r.getFormalRequirement().name).collect(Collectors.toList()));
        // Violation at step 1 and no fulfillment, so the fulfillment depth is null rather than a
        // number.
        assertVerdict(results.get(0), Fulfillment.VIOLATED, 1L, null);
        assertVerdict(results.get(1), Fulfillment.FULFILLED, null, 2L);
        assertVerdict(results.get(2), Fulfillment.INCONCLUSIVE, null, null);
        // Both depths are set, violation 2 and fulfillment 0, yet the verdict is VIOLATED.
        assertVerdict(results.get(3), Fulfillment.VIOLATED, 2L, 0L);

        // With false as the flag, the fulfilled vector, index 1, gives the same verdict and depth
        // as without the flag.
        List<FormalTestResult> checked = results(service.execute(harness, vectors, false, null));
        assertVerdict(checked.get(1), Fulfillment.FULFILLED, null, 2L);
    }

    @Test
    void sanityCheckRefusesVectorsThatLackHarnessInputsOrHaveNoSignals() throws IOException {
        Harness harness = harness(requirement("R"));
        // Only harness inputs are checked against a vector's columns; observer columns are not
        // harness inputs here.
        harness.harnessScope.inputs.add(input("violated"));
        // A vector may hold more signals than the harness needs.
        List<MappableVector> fitting = vectors(csv("fit.csv", "violated,other", "1,0"));
        List<MappableVector> lacking = vectors(csv("lacking.csv", "other", "1"));

        // The check passes because violated is present, and the row 1,0 gives a violation at step
        // 0.
        assertEquals(Fulfillment.VIOLATED, results(service.execute(harness, fitting, true, null)).get(0).getFulfillment());
        IllegalArgumentException refused = assertThrows(IllegalArgumentException.class,
                () -> service.execute(harness, lacking, true, null));
        assertEquals("The given vector does not contain the signals that the given harness needs.", refused.getMessage());
        // An engine vector with no signals at all is refused as well, even though the harness
        // input list alone would give a different reason.
        assertThrows(IllegalArgumentException.class,
                () -> service.executeOnEngineVectors(harness, List.of(engineVector(Map.of(), 1)), true, null));
    }

    @Test
    void engineVectorsOfTheCallerAreRun() {
        Harness harness = harness(requirement("R"));
        harness.harnessScope.inputs.add(input("violated"));
        // The column violated is 0, 0, 1 over three steps, so the violation depth expected below
        // is 2.
        EngineService.InputVector vector = engineVector(Map.of("violated", new long[] {0, 0, 1}), 3);

        FormalTestResult result = results(service.executeOnEngineVectors(harness, List.of(vector), true, null)).get(0);

        assertVerdict(result, Fulfillment.VIOLATED, 2L, null);
        // The result keeps the very vector object passed in, not a copy, as its execution record.
        assertSame(vector, result.getExecutionRecord());
    }

    @Test
    void mdfVectorsAreReadFromOneFileOrJoinedFromASet() throws IOException {
        Harness harness = harness(requirement("R", "r_fulfillment_seen"));
        // The ending .mdf leaves the vector type empty, so this CSV text is read through the MDF
        // path.
        File single = csv("single.mdf", "violated,r_fulfillment_seen", "0,0", "1,0");
        Files.createDirectory(dir.resolve("set"));
        // Only the input file of the set is passed to the service; the observer columns live in
        // set/v_o.mdf, which is never passed, so the verdict below depends on both files of the
        // set being read together.
        File inputs = csv("set/v_i.mdf", "in", "5", "6", "7");
        csv("set/v_o.mdf", "violated,r_fulfillment_seen", "0,0", "0,0", "0,1");

        List<FormalTestResult> results = results(service.execute(harness, vectors(single, inputs), null));

        // single.mdf reaches violated at step 1; the set reaches r_fulfillment_seen at step 2 in
        // v_o.mdf.
        assertVerdict(results.get(0), Fulfillment.VIOLATED, 1L, null);
        assertVerdict(results.get(1), Fulfillment.FULFILLED, null, 2L);
    }

    @Test
    void identifierMapperRenamesSignalsGivesDefaultsAndIsClosed() throws IOException {
        Harness harness = harness(requirement("R", "r_fulfillment_seen"));
        // Declaring r_fulfillment_seen as an input makes the sanity check look for it, which
        // succeeds only through the mapper.
        harness.harnessScope.inputs.addAll(List.of(input("r_fulfillment_seen"), input("violated")));
        // The file names the column obs_fulfillment_seen and leaves it empty at step 1; no row
        // sets violated.
        File file = csv("mapped.csv", "obs_fulfillment_seen,violated", "0,0", ",0", "0,0");
        RenamingMapper mapper = new RenamingMapper("r_fulfillment_seen", "obs_fulfillment_seen");
        MappableVector mapped = vectors(file).get(0);
        mapped.identifierMapper = Optional.of(mapper);

        // Without a mapper, r_fulfillment_seen is never found, so nothing is reached; the
        // three-argument call does not refuse the missing input.
        FormalTestResult unmappedResult = results(service.execute(harness, vectors(file), null)).get(0);
        // A fresh vector list is used for the unmapped run, so the mapper attached here is seen by
        // this call only.
        FormalTestResult mappedResult = results(service.execute(harness, List.of(mapped), true, null)).get(0);

        assertVerdict(unmappedResult, Fulfillment.INCONCLUSIVE, null, null);
        // The empty cell at step 1 takes the mapper's default, 1.
        assertVerdict(mappedResult, Fulfillment.FULFILLED, null, 1L);
        // The service closes the mapper once it is done with the vector.
        assertTrue(mapper.closed);
    }

    @Test
    void requirementCoverageReportsCoveredGoalsAndTheirDepths() throws IOException {
        // Neither goal id contains _seen, so both count as coverage goals, not UP status goals.
        Harness.FormalRequirement requirement = requirement("R", "cov_a", "cov_b");
        Harness.Goal covA = requirement.additionalGoals.get(0);
        Harness.Goal covB = requirement.additionalGoals.get(1);
        // a.csv reaches cov_a at step 1 and never cov_b; none.csv reaches neither.
        List<FormalTestResult> results = results(service.execute(harness(requirement),
                vectors(csv("a.csv", "cov_a,cov_b", "0,0", "1,0"), csv("none.csv", "cov_a,cov_b", "0,0")), null));

        FormalTestResult partial = results.get(0);
        // One of two goals, 50 percent, falls short of the threshold 100, which gives
        // PARTIALLY_COVERED.
        assertEquals(Coverage.PARTIALLY_COVERED, partial.getCoverage(BigDecimal.valueOf(100)));
        assertEquals(Coverage.NOT_COVERED, results.get(1).getCoverage(BigDecimal.valueOf(100)));
        assertEquals(Map.of(covA, true, covB, false), partial.getCoverageInformation());
        assertEquals(1L, partial.getDepthGoalReached(covA));
        assertNull(partial.getDepthGoalReached(covB));
        // true asks for all goals, false for the reached ones only.
        assertEquals(Set.of(covA, covB), partial.getAllGoalUids(true));
        assertEquals(Set.of(covA), partial.getAllGoalUids(false));
    }

    @Test
    void coverageThresholdIsCheckedOnlyWhenThereAreGoals() throws IOException {
        // cov_a is reached at step 0; NoGoals has no additional goals at all.
        List<FormalTestResult> results = results(service.execute(
                harness(requirement("Goals", "cov_a", "cov_b"), requirement("NoGoals")),
                vectors(csv("a.csv", "cov_a,cov_b", "1,0")), null));

        // 1 of 2 goals is 50 percent, which meets the threshold 50 and so counts as COVERED.
        assertEquals(Coverage.COVERED, results.get(0).getCoverage(BigDecimal.valueOf(50)));
        // Thresholds outside 0 to 100 are refused, here 101 and -1.
        assertThrows(IllegalArgumentException.class, () -> results.get(0).getCoverage(BigDecimal.valueOf(101)));
        assertThrows(IllegalArgumentException.class, () -> results.get(0).getCoverage(BigDecimal.valueOf(-1)));
        // With no goals the threshold is not checked, so even 101 gives NO_GOALS instead of an
        // exception.
        assertEquals(Coverage.NO_GOALS, results.get(1).getCoverage(BigDecimal.valueOf(101)));
    }

    @Test
    void upStatusGivesTheDepthOfEachStatusGoal() throws IOException {
        Harness harness = harness(requirement("R", "r_exit_seen", "r_fulfillment_seen", "r_timeout_seen"));

        // exit_seen is reached at step 2, fulfillment_seen at step 1 and timeout_seen never.
        FormalTestResult result = results(service.execute(harness,
                vectors(csv("up.csv", "r_exit_seen,r_fulfillment_seen,r_timeout_seen", "0,0,0", "0,1,0", "1,0,0")),
                null)).get(0);

        assertEquals(2L, result.getDepthUpStatusReached(UpEventTypes.EXIT_SEEN));
        assertEquals(1L, result.getDepthUpStatusReached(UpEventTypes.FULFILLMENT_SEEN));
        assertNull(result.getDepthUpStatusReached(UpEventTypes.TIMEOUT_SEEN));
        // The map holds every status goal of the requirement, the unreached timeout one included.
        assertEquals(Set.of(UpEventTypes.EXIT_SEEN, UpEventTypes.FULFILLMENT_SEEN, UpEventTypes.TIMEOUT_SEEN),
                result.getObserverAdditionalGoals().keySet());
        // The fulfillment depth equals the depth of the fulfillment_seen status goal.
        assertEquals(1L, result.getDepthOfFulfillment());
    }

    @Test
    void overflowOfTheRequirementOrItsAssumptionIsReported() throws IOException {
        Harness.FormalRequirement own = requirement("Own");
        own.overflowVariable = variable("own_overflow");
        Harness.FormalRequirement byAssumption = requirement("ByAssumption");
        // none_overflow is 0 in every row, so this requirement's own variable never reports an
        // overflow.
        byAssumption.overflowVariable = variable("none_overflow");
        // asm_ok is 1 in every row, so the assumption holds throughout and does not bound the
        // evaluation.
        Harness.Assumption assumption = assumption("A", "asm_ok");
        assumption.overflowVariable = variable("asm_overflow");
        byAssumption.assumptions.add(assumption);
        Harness.FormalRequirement without = requirement("Without");

        // Columns per row: own_overflow 0, 7, empty; none_overflow 0, 0, 0; asm_overflow 0, 0, 5;
        // asm_ok always 1.
        List<FormalTestResult> results = results(service.execute(harness(own, byAssumption, without),
                vectors(csv("o.csv", "own_overflow,none_overflow,asm_overflow,asm_ok", "0,0,0,1", "7,0,0,1", ",0,5,1")),
                null));

        // The last defined value counts: the empty cell keeps 7.
        assertOverflow(results.get(0), "7", "Own");
        // The overflow comes from the assumption's variable, ending at 5, and fsUid names the
        // assumption A rather than the requirement.
        assertOverflow(results.get(1), "5", "A");
        // A requirement without an overflow variable and without assumptions reports null.
        assertNull(results.get(2).getOverflowData());
    }

    @Test
    void assumptionsOfTheRequirementAndTheHarnessBoundTheEvaluation() throws IOException {
        Harness.FormalRequirement requirement = requirement("R");
        requirement.assumptions.add(assumption("Own", "own_ok"));
        Harness harness = harness(requirement);
        // A harness-wide assumption is added to every requirement alongside its own ones.
        harness.additionalAssumptions.add(assumption("Wide", "wide_ok"));

        // Each file is 1,1,0 then a second row where violated is 1; own.csv drops own_ok and
        // wide.csv drops wide_ok at that same step.
        List<FormalTestResult> results = results(service.execute(harness,
                vectors(csv("hold.csv", "own_ok,wide_ok,violated", "1,1,0", "1,1,1"),
                        csv("own.csv", "own_ok,wide_ok,violated", "1,1,0", "0,1,1"),
                        csv("wide.csv", "own_ok,wide_ok,violated", "1,1,0", "1,0,1")),
                null));

        assertVerdict(results.get(0), Fulfillment.VIOLATED, 1L, null);
        // The violation happens at a step where the requirement's own assumption no longer holds,
        // so it is not counted and the verdict stays INCONCLUSIVE.
        assertVerdict(results.get(1), Fulfillment.INCONCLUSIVE, null, null);
        // The harness-wide assumption bounds the evaluation in the same way.
        assertVerdict(results.get(2), Fulfillment.INCONCLUSIVE, null, null);
    }

    @Test
    void executionStatusTellsSimulatedVectorsFromFailedOnes() throws IOException {
        Harness harness = harness(requirement("R"));
        // An int variable cannot take 1.5, so the engine cannot walk that vector.
        List<MappableVector> vectors = vectors(csv("ok.csv", "violated", "1"), csv("bad.csv", "violated", "1.5"));
        // An identity mapping: it changes no name and only lets the test see that the reader is
        // closed.
        RenamingMapper mapper = new RenamingMapper("violated", "violated");
        vectors.get(1).identifierMapper = Optional.of(mapper);

        List<FormalTestResult> results = results(service.execute(harness, vectors, null));

        assertEquals(ExecutionStatus.SUCCESSFULLY_SIMULATED, results.get(0).getExecutionStatus());
        assertEquals(ExecutionStatus.SIMULATION_ERROR, results.get(1).getExecutionStatus());
        // A failed vector reaches no goal, so both depths are null.
        assertVerdict(results.get(1), Fulfillment.INCONCLUSIVE, null, null);
        // The failed vector's reader is closed too.
        assertTrue(mapper.closed);
    }

    @Test
    void engineFailureReachesTheCallerAsRuntimeException() {
        // The file is never written, so reading it fails inside the engine.
        List<MappableVector> missing = vectors(dir.resolve("missing.csv").toFile());

        RuntimeException failure = assertThrows(RuntimeException.class,
                () -> service.execute(harness(requirement("R")), missing, null));

        // The engine's exception is kept as the cause of the RuntimeException the caller sees.
        assertInstanceOf(EngineException.class, failure.getCause());
    }

    @Test
    void requirementListedTwiceIsRefused() throws IOException {
        Harness.FormalRequirement requirement = requirement("R");

        // The same requirement object twice is refused; requirements are told apart by identity.
        assertThrows(IllegalArgumentException.class, () -> service.execute(harness(requirement, requirement),
                vectors(csv("v.csv", "violated", "0")), null));
    }

    @Test
    void monitorGetsTheProgressAndIsFinished() throws IOException {
        RecordingMonitor monitor = new RecordingMonitor();

        // Two vectors, so the engine's sub-monitor has two vectors to report on.
        service.execute(harness(requirement("R")),
                vectors(csv("a.csv", "violated", "0"), csv("b.csv", "violated", "1")), monitor);

        // The descriptions come in this order: the whole run, the engine part, then result
        // extraction.
        assertEquals(List.of("Running formal test", "Executing Formal Test", "Extracting results"),
                monitor.descriptions);
        // These amounts are the ones the service sets and adds on the caller's monitor; the test
        // pins them exactly.
        assertEquals(1500, monitor.total);
        assertEquals(100, monitor.completed);
        // RecordingMonitor keeps only its last sub-monitor, which recorded a completed amount of 2
        // for the two vectors.
        assertEquals(2, monitor.sub.completed);
        assertTrue(monitor.finished);
    }

    @Test
    void cancelIsRethrownOnlyWhenTheCallersMonitorIsCanceled() throws IOException {
        List<MappableVector> vectors = vectors(csv("a.csv", "violated", "1"));
        RecordingMonitor engineCanceled = new RecordingMonitor();
        // Each sub-monitor starts canceled while the caller's monitor is not.
        engineCanceled.cancelSubMonitors = true;
        RecordingMonitor callerCanceled = new RecordingMonitor();
        callerCanceled.canceled = true;

        // A cancel seen only below the caller gives an empty result set instead of an exception.
        FormalTestResults kept = service.execute(harness(requirement("R")), vectors, engineCanceled);

        assertTrue(kept.results().isEmpty());
        assertTrue(engineCanceled.finished);
        assertThrows(UserCancelException.class,
                () -> service.execute(harness(requirement("R")), vectors, callerCanceled));
        // The monitor is finished even when the run ends by throwing.
        assertTrue(callerCanceled.finished);
    }

    /**
     * A null depth means the goal was never reached.
     */
    private static void assertVerdict(FormalTestResult result, Fulfillment fulfillment, Long violation,
            Long fulfillmentDepth) {
        assertEquals(fulfillment, result.getFulfillment());
        assertEquals(violation, result.getDepthOfViolation());
        assertEquals(fulfillmentDepth, result.getDepthOfFulfillment());
    }

    private static void assertOverflow(FormalTestResult result, String value, String name) {
        // The index is compared as text, so the test does not depend on its numeric type.
        assertEquals(value, result.getOverflowData().expressionIndex().toString());
        assertEquals(name, result.getOverflowData().fsUid());
    }

    /**
     * The first row is the header of column names; a name may include a subdirectory, which must
     * exist first, as set does.
     */
    private File csv(String name, String... rows) throws IOException {
        Path file = dir.resolve(name);
        Files.writeString(file, String.join("\n", rows) + "\n");
        return file.toFile();
    }

    private static List<MappableVector> vectors(File... files) {
        List<MappableVector> vectors = new ArrayList<>();
        for (File file : files) {
            MappableVector vector = new MappableVector();
            vector.mdfOrCsvFile = file;
            vector.identifierMapper = Optional.empty();
            // Only a .csv ending marks a vector as CSV; any other ending leaves the type empty.
            vector.vectorType = file.getName().endsWith(".csv") ? Optional.of("CSV") : Optional.empty();
            // The file name serves as the vector id.
            vector.id = file.getName();
            vectors.add(vector);
        }
        return vectors;
    }

    private static List<FormalTestResult> results(FormalTestResults results) {
        // Copied into a list so tests can index results by position whatever collection results()
        // returns.
        return new ArrayList<>(results.results());
    }

    private static Harness harness(Harness.FormalRequirement... requirements) {
        // The harness starts with no inputs and no harness-wide assumptions; tests add them when
        // they need them.
        Harness harness = new Harness();
        harness.formalRequirements.addAll(Arrays.asList(requirements));
        return harness;
    }

    private static Harness.Input input(String id) {
        Harness.Input input = new Harness.Input();
        input.id = id;
        return input;
    }

    /**
     * A requirement violated where {@code violated} is 1, with the given additional goals.
     */
    private static Harness.FormalRequirement requirement(String name, String... additionalGoals) {
        Harness.FormalRequirement requirement = new Harness.FormalRequirement();
        requirement.name = name;
        // The fulfillment goal is an observer of a violation, so reaching it makes the verdict
        // VIOLATED.
        requirement.fulfillmentGoal = goal("violated");
        for (String goal : additionalGoals) {
            requirement.additionalGoals.add(goal(goal));
        }
        return requirement;
    }

    private static Harness.Assumption assumption(String name, String invariant) {
        Harness.Assumption assumption = new Harness.Assumption();
        assumption.name = name;
        // The violation goal variable is the name plus _violated, such as A_violated; no test
        // vector has such a column, so only the invariant decides.
        assumption.assumptionViolationGoal = goal(name + "_violated");
        assumption.assumptionNotViolatedInvariantGoal = goal(invariant);
        return assumption;
    }

    /**
     * A goal reached where the int variable is 1.
     */
    private static Harness.Goal goal(String variable) {
        Harness.Goal goal = new Harness.Goal();
        goal.variableIdentifier = variable;
        goal.variableType = "int";
        // The text 1 is parsed by the int type, so a cell of 1 reaches the goal.
        goal.expectedValue = "1";
        return goal;
    }

    private static Harness.Variable variable(String identifier) {
        Harness.Variable variable = new Harness.Variable();
        variable.variableIdentifier = identifier;
        // No expected value: the overflow variable's value is reported as it stands.
        variable.variableType = "int";
        return variable;
    }

    /**
     * A vector of the caller's own, with int values per signal.
     */
    private static EngineService.InputVector engineVector(Map<String, long[]> values, long length) {
        VectorReader reader = new VectorReader() {
            @Override
            public Value getValue(Identifier identifier, long step) {
                long[] column = values.get(identifier.getUniqueId());
                // A signal the map lacks is UNDEFINED; step is cast to int and indexes the array,
                // so the length must not exceed any column's size.
                return column == null ? Value.UNDEFINED : TypeInt64.createValue(column[(int) step]);
            }

            @Override
            public long getLength() {
                return length;
            }

            @Override
            public List<Identifier> getIndentifiers() {
                // Each key becomes a SIGNAL of TypeInt64; an empty map yields no identifiers,
                // which the sanity check refuses.
                return values.keySet().stream().map(id -> new Identifier(id, TypeInt64.INSTANCE, Identifier.Kind.SIGNAL))
                        .collect(Collectors.toList());
            }

            @Override
            public void close() {
            }
        };
        // Every call returns this same reader, whose close does nothing.
        return () -> reader;
    }

    /**
     * Maps one harness name to another vector name and back; an undefined value of that signal defaults to 1.
     */
    private static class RenamingMapper implements IdentifierMapper {
        private final String harnessName;
        private final String vectorName;
        /**
         * Set by close, so tests can tell that the service closed the mapper.
         */
        boolean closed;

        RenamingMapper(String harnessName, String vectorName) {
            this.harnessName = harnessName;
            this.vectorName = vectorName;
        }

        @Override
        public String mapIdentifier(String harnessIdentifier) {
            // Harness name to vector name, such as r_fulfillment_seen to obs_fulfillment_seen; any
            // other name is returned unchanged.
            return harnessIdentifier.equals(harnessName) ? vectorName : harnessIdentifier;
        }

        @Override
        public String mapModelPath(String vectorIdentifierName) {
            // The reverse direction, vector column name back to the harness name.
            return vectorIdentifierName.equals(vectorName) ? harnessName : vectorIdentifierName;
        }

        @Override
        public Value getDefaultValue(String vecInterface) {
            // The argument is compared with the harness name, so the renamed signal defaults to 1
            // and every other signal to 0.
            return TypeInt64.createValue(vecInterface.equals(harnessName) ? 1 : 0);
        }

        @Override
        public void close() {
            closed = true;
        }
    }

    /**
     * Records what the formal test reports; its sub-monitors are canceled with it, or on their own.
     */
    private static class RecordingMonitor implements DetailedMonitor {
        final List<String> descriptions = new ArrayList<>();
        int total;
        int completed;
        boolean canceled;
        boolean cancelSubMonitors;
        boolean finished;
        RecordingMonitor sub;
        RecordingMonitor parent;

        @Override
        public void setTaskDescription(String description) {
            descriptions.add(description);
        }

        @Override
        public void setTotalAmount(int totalAmount) {
            total = totalAmount;
        }

        @Override
        public void addCompletedAmount(int amount) {
            completed += amount;
        }

        @Override
        public boolean isCanceled() {
            // A parent's cancel reaches its sub-monitors, but a sub-monitor's own cancel never
            // reaches the parent.
            return canceled || parent != null && parent.isCanceled();
        }

        @Override
        public void setFinished() {
            finished = true;
        }

        @Override
        public DetailedMonitor createSubMonitor(int totalAmount, int amountInParent, boolean showDescription) {
            // The arguments are ignored, and each call replaces the previously kept sub-monitor.
            sub = new RecordingMonitor();
            sub.parent = this;
            // With cancelSubMonitors set, a new sub-monitor is canceled from the start, even while
            // its parent is not.
            sub.canceled = cancelSubMonitors;
            return sub;
        }
    }
}
