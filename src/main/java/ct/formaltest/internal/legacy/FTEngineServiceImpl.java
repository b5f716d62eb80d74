/*
 * Runs a formal test of a harness: executeFTResults builds an FTEngineInstance, prepares one task
 * per formal requirement, runs the engine over the input vectors and always releases the instance.
 * Afterwards it builds one result for each requirement and vector pair by mapping the simulation
 * outcome to an execution status, reading reached depths of the requirement's observers and
 * checking overflow variables. Progress goes to a monitor with a total of 1500 units. Engine
 * failures are rethrown unchecked, while a user cancel propagates only if this monitor itself is
 * canceled.
 */
package ct.formaltest.internal.legacy;

import adt.interfaces.Harness;
import adt.interfaces.Harness.Assumption;
import adt.interfaces.Harness.FormalRequirement;
import adt.interfaces.Harness.Goal;

import ct.core.DetailedMonitor;
import ct.core.NullDetailedMonitorImpl;
import ct.core.UserCancelException;
import ct.engine.EngineException;
import ct.engine.EngineResult;
import ct.engine.EngineService;
import ct.engine.EngineService.InputVector;
import ct.engine.EngineSettingsService;
import ct.engine.VectorResult;
import ct.engine.VectorResult.SimulationOutcome;
import ct.engine.boolobservers.BoolObserver;
import ct.engine.boolobservers.BoolObserverService;
import ct.formaltest.ExecutionStatus;
import ct.formaltest.FormalTestResults;
import ct.formaltest.FormalTestResults.FormalTestResult;
import ct.formaltest.internal.FormalTestResultsImpl;
import ct.observer.CCodeBuiltinDataType;
import ct.observer.Variable;
import ct.observer.VariableImpl;
import ct.universal.pattern.observergeneration.UpEventTypes;
import ct.values.Value;
import ct.values.types.TypeInt64;
import ct.vector.accessor.VectorReader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Executes the FormalTest analysis of a harness with the simulation engine.
 */
public class FTEngineServiceImpl {

	private static final int PROGRESS_RESULTS = 100;
	private static final int PROGRESS_ENGINE = 700;
	/*package protected*/static final int PROGRESS_FR_TRACE_GENERATION = 350;
	/*package protected*/static final int PROGRESS_RESULT_VALIDATION = 350;
	/**
	 * The four progress amounts add up to this total: 100 + 700 + 350 + 350 = 1500; this class
	 * consumes only the engine and results parts.
	 */
	private static final int SUBPROGRESS_EXECUTION_SCOPE_COMPLETE = 1500;
	
	/**
	 * Carries the requirement-to-observers map with the engine result so results can look up each
	 * requirement's observers.
	 */
	protected class AnalysisTaskResult {
		EngineResult engineResult;
		FormalRequirementGoalsMap goalMap;
	}
	
	private static final Logger LOG = LoggerFactory.getLogger(FTEngineServiceImpl.class);

	private EngineService engineService;
	private EngineSettingsService engineSettingsService;
	private BoolObserverService boolObserverService;
	
	/**
	 * Uses the global service instances; the protected constructor lets other services be passed
	 * in.
	 */
	public FTEngineServiceImpl() {
		this(EngineService.getInstance(), EngineSettingsService.getInstance(), BoolObserverService.getInstance());
	}

	protected FTEngineServiceImpl(final EngineService engineService, final EngineSettingsService engineSettingsService, final BoolObserverService boolObserverService) {

		this.engineService = engineService;
		this.engineSettingsService = engineSettingsService;
		this.boolObserverService = boolObserverService;
	}

	public FormalTestResults executeFTResults(final Harness harness, final List<InputVector> inputVectors, final DetailedMonitor monitorIn) {
		// A missing monitor is replaced by a null monitor, so the code below never checks for
		// null.
		DetailedMonitor monitor = monitorIn == null ? new NullDetailedMonitorImpl(false) : monitorIn;
		monitor.setTaskDescription("Running formal test");
		monitor.setTotalAmount(SUBPROGRESS_EXECUTION_SCOPE_COMPLETE);

		FormalTestResultsImpl results = new FormalTestResultsImpl();

		try {
			//Execute Engine (input: Environment = Harness)
			AnalysisTaskResult analysisTaskResult = prepareAndperformAnalysis(harness, inputVectors, monitor);
			FormalRequirementGoalsMap goalMap = analysisTaskResult.goalMap;
			EngineResult engineResult = analysisTaskResult.engineResult;

			//Update results
			monitor.setTaskDescription("Extracting results");
			
			// Results are requirement-major: two requirements and three vectors give six results,
			// the three for the first requirement first.
			for (Harness.FormalRequirement freq : harness.formalRequirements) {
				for (InputVector vec : inputVectors) {
					results.add(createFormalRequirementResult(engineResult, vec, freq, goalMap));
				}
			}

			monitor.addCompletedAmount(PROGRESS_RESULTS);
			
		} catch (final EngineException engineException) {
			LOG.error("Engine failed to execute FormalTest.");
			// The engine exception is kept as the cause of an unchecked exception.
			throw new RuntimeException(engineException);
		}catch (final UserCancelException userCancelException) {
			//Check if we are the ones to be canceled:
			LOG.info("FormalTest canceled by user.");
			// Only a cancel of this monitor is passed up; any other cancel is swallowed and the
			// results gathered so far, possibly none, are returned.
			if (monitor.isCanceled()) {
				//We are canceled. Do so also.
				LOG.info("Cancel may refer to higher execution layer.");
				throw userCancelException;
			}

			//Otherwise: We do not pass the cancel up.
			LOG.info("Cancel restricted to this scope.");
		}finally {
			// Runs on every path, including the rethrows above.
			monitor.setFinished();
		}
		return results;
	}

	/**
	 * A new engine instance is built for every call, so nothing carries over between runs.
	 */
	protected AnalysisTaskResult prepareAndperformAnalysis (final Harness env, final List<InputVector> inputVectors, final DetailedMonitor monitor) {
		FTEngineInstance engine = new FTEngineInstance(env, boolObserverService, engineService, engineSettingsService);

		return _performAnalysis(env, inputVectors, engine, monitor);
	}

	/**
	 * The finally block cleans the engine instance even when preparation or analysis throws.
	 */
	private AnalysisTaskResult _performAnalysis(final Harness env, final List<InputVector> inputVectors, final FTEngineInstance engine, final DetailedMonitor monitor) {
		try {
			monitor.setTaskDescription("Executing Formal Test");
			// The engine reports progress into a sub-monitor worth 700 units of this monitor.
			final DetailedMonitor engineMonitor = monitor.createSubMonitor(-1, PROGRESS_ENGINE, false);
			AnalysisTaskResult result = new AnalysisTaskResult();
			result.goalMap = engine.prepareAnalysisTasks();
			
			result.engineResult = engine.performAnalysis(inputVectors, engineMonitor);

			return result;
		} finally {
			engine.clean();
		}
	}

	/** 
	 * Creates the result of a formal requirement for a single input vector from the engine result.
	 */
	protected FormalTestResult createFormalRequirementResult (final EngineResult engineResult, final InputVector inputVector, final Harness.FormalRequirement freq, final FormalRequirementGoalsMap goalMap) {
		FormalTestResultImpl result = new FormalTestResultImpl(freq, inputVector);
		
		// The opened reader is the key for looking up this vector's engine result and depths.
		final VectorReader vector = inputVector.open();
		
		VectorResult vectorResult = engineResult.getResult(vector);
		fillSimulationOutcome(result, vectorResult);

		// Vectors that were not simulated carry only their execution status. Depths, coverage and
		// overflow data stay unset, and the reader is closed here.
		if (vectorResult.getSimulationOutcome( ) != SimulationOutcome.SIMULATED) {
		    // Vectors that were not simulated keep only their execution status; depths, coverage
		    // and overflow data stay unset.
		    vector.close();
		    return result;
		}
		
		// The goal map was built from the same harness requirement list, so every requirement here
		// has an entry.
		BoolObserver commitmentVioationBoolObs = goalMap.getFormalRequirementGoals(freq).getCommitmentGoal();
		Long commitmentViolationDepth = engineResult.getReachedDepth(commitmentVioationBoolObs, vector);
		result.setDepthOfViolation(commitmentViolationDepth);

		//UP-Status
		FormalRequirementGoalList formalRequirementGoals = goalMap.getFormalRequirementGoals(freq);
		Map<Goal, BoolObserver> goalToObs = formalRequirementGoals.getGoalToObs();

		// toMap does not allow null values, which holds because addSupStatusGoals stores every
		// status goal in both maps.
		Map<UpEventTypes, BoolObserver> supStatusToBoolObs = formalRequirementGoals.getEnumToGoal().entrySet()
			      .stream()
			      .collect(Collectors.toMap(
			        entry -> entry.getKey(), 
			        entry -> goalToObs.get(entry.getValue())));
		
		Map<UpEventTypes, Long> supStatusToDepth = new HashMap<>();
		for (final Entry<UpEventTypes, BoolObserver> entry : supStatusToBoolObs.entrySet()) {
			// evaluating comparison
			final UpEventTypes supStatus = entry.getKey();
			final BoolObserver boolObserver = entry.getValue();
			final Long supStatusDepth = engineResult.getReachedDepth(boolObserver, vector);
			
			supStatusToDepth.put(supStatus, supStatusDepth);
			
			// The fulfillment depth is also kept in its own field besides the map of all status
			// depths.
			if (supStatus == UpEventTypes.FULFILLMENT_SEEN) {
				result.setDepthOfFulfillment(supStatusDepth);
			}
		
		}
		result.setObserverAditionalGoals(supStatusToDepth);
		
		//RC-Status
		Map<Goal, BoolObserver> rcGoalToBoolObserver = goalMap.getFormalRequirementGoals(freq).getRequirementCoverageGoals();
		Map<Goal, Long> coverageGoalUidToDepthWhenCovered = new HashMap<>();
		for (final Entry<Goal, BoolObserver> entry : rcGoalToBoolObserver.entrySet()) {
			// evaluating comparison
			final Goal rcGoal = entry.getKey();
			final BoolObserver boolObserver = entry.getValue();
			final Long rcGoalReachedDepth = engineResult.getReachedDepth(boolObserver, vector);
			coverageGoalUidToDepthWhenCovered.put(rcGoal, rcGoalReachedDepth);
		}
		result.setCoverageGoalUidToDepthWhenCovered(coverageGoalUidToDepthWhenCovered);

		// The simulated vector reader, if the engine gave one, is closed once the depths have been
		// read.
		Optional.ofNullable(vectorResult.getSimulatedVector()).ifPresent(VectorReader::close);

		FormalTestResultImpl.OverflowDataImpl overflowData = getOverflowData(freq, vectorResult);
		result.setOverflowData(overflowData);
		
		return result;
	}

	/**
	 * Checks the requirement's own overflow variable first, then its own assumptions in order, and
	 * reports the first nonzero last value with its source name; for example, a requirement value
	 * of 0 and a second assumption value of 3 give data holding 3 and that assumption's name, and
	 * null is returned if none is nonzero.
	 */
	private FormalTestResultImpl.OverflowDataImpl getOverflowData(final FormalRequirement freq, final VectorResult vectorResult ) {
		Variable overflowVar = overflowVariable( freq.overflowVariable );
		if( null != overflowVar ) {
			Value overflowValue = vectorResult.getVariablesLastValue(overflowVar);
			if( overflowValue.compareTo( TypeInt64.createValue( 0L ) ) != 0  ) {
				return new FormalTestResultImpl.OverflowDataImpl(overflowValue, freq.name);
			}
		}
		for (Assumption assumption : freq.assumptions ) {
			overflowVar = overflowVariable( assumption.overflowVariable );
			if( null != overflowVar ) {
				Value overflowValue = vectorResult.getVariablesLastValue(overflowVar);
				if( overflowValue.compareTo( TypeInt64.createValue( 0L ) ) != 0  ) {
					return new FormalTestResultImpl.OverflowDataImpl(overflowValue, assumption.name);
				}
			}
		}
		return null;
	}

	/**
	 * Returns null for an absent variable; unlike the lookup in FTEngineInstance, the type is used
	 * without a null check.
	 */
	private Variable overflowVariable(Harness.Variable harnessVariable ) {
		if (harnessVariable == null) {
			return null;
		}
		final String identifier = harnessVariable.variableIdentifier;
		final String typeString = harnessVariable.variableType;
		final CCodeBuiltinDataType type = CCodeBuiltinDataType.getCTypeForCTypeName( typeString );
		return new VariableImpl(identifier, type);
	}

	/**
	 * Maps each outcome to one execution status; an outcome not listed falls to OTHER.
	 */
	protected void fillSimulationOutcome( final FormalTestResultImpl result, final VectorResult vectorResult ) {
		SimulationOutcome simulationOutcome = vectorResult.getSimulationOutcome( );
		switch( simulationOutcome ) {
		case ERROR:
			result.setExecutionStatus( ExecutionStatus.SIMULATION_ERROR );
			break;
		case EXCLUDED:
			result.setExecutionStatus(ExecutionStatus.NOT_EXECUTED);
			break;
		case OTHER:
			result.setExecutionStatus( ExecutionStatus.OTHER );
			break;
		case SIMULATED:
			result.setExecutionStatus( ExecutionStatus.SUCCESSFULLY_SIMULATED );
			break;
		case SKIPPED:
			result.setExecutionStatus( ExecutionStatus.SKIPPED_BY_USER );
			break;
		default:
			result.setExecutionStatus( ExecutionStatus.OTHER );
			break;
		}
	}
}
