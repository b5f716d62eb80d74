/*
 * Wraps one simulation engine instance for a harness and prepares the analysis tasks it runs. The
 * constructor derives the instance, switches on goal evaluation despite invalid input values and
 * attaches the harness. prepareAnalysisTasks then builds one task per formal requirement from bool
 * observers over the harness goals, stores the tasks in a field and returns the
 * requirement-to-observers map that the caller needs to read results. performAnalysis runs
 * whatever tasks the last prepareAnalysisTasks call built, so that call must come first, and clean
 * releases the engine instance afterwards.
 */
package ct.formaltest.internal.legacy;

import adt.interfaces.Harness;
import adt.interfaces.Harness.Assumption;
import adt.interfaces.Harness.FormalRequirement;
import adt.interfaces.Harness.Goal;

import com.google.common.base.Preconditions;

import ct.core.DetailedMonitor;
import ct.engine.AnalysisTasks;
import ct.engine.EngineInstance;
import ct.engine.EngineResult;
import ct.engine.EngineService;
import ct.engine.EngineService.InputVector;
import ct.engine.EngineSettings;
import ct.engine.EngineSettingsService;
import ct.engine.SettingsWithPath;
import ct.engine.boolobservers.BoolObserver;
import ct.engine.boolobservers.BoolObserverService;
import ct.engine.simulation.SimulationAlgorithm;
import ct.engine.simulation.SimulationEngine;
import ct.observer.CCodeBuiltinDataType;
import ct.observer.Variable;
import ct.observer.VariableImpl;
import ct.universal.pattern.observergeneration.UpEventTypes;
import ct.values.Value;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * This class holds references to one (1) engine instance to execute Formal Test analysis (can be executed several times).
 * In any case will hold one engine instance per Harness.
 */
public class FTEngineInstance {
	
	//Service references
	private EngineService engineService;
	private EngineSettingsService engineSettingsService;
	
	//Analysis
	private Harness env;
	/**
	 * One task per formal requirement, in harness order; stays null until prepareAnalysisTasks
	 * runs and is replaced on each further call.
	 */
	private List<AnalysisTasks> tasks;
	/**
	 * Derived once in the constructor and handed back to the engine service by clean.
	 */
	private EngineInstance instance;
	
	private BoolObserverService boolObserverService;
	
	/**
	 * The engine instance is derived right here, so the engine services must be usable when this
	 * object is built.
	 */
	public FTEngineInstance (final Harness env, final BoolObserverService boolObserverService, final EngineService engineService, final EngineSettingsService engineSettingsService) {
		this.env = env;
		this.boolObserverService = boolObserverService;
		this.engineService = engineService;
		this.engineSettingsService = engineSettingsService;
		
		deriveEngineInstance();
	}
	
	
	/**
	 * The setting is written into the settings object obtained from this instance, scoped to the
	 * simulation engine id, before the harness is attached.
	 */
	private void deriveEngineInstance () {
		//Derive instance
		instance = engineService.deriveEngineInstance(SimulationEngine.ENGINE_ID);

		// Configure engine to evaluate goals even if an input value is invalid.
		EngineSettings globalSettings = engineService.getSettings(instance);
		SettingsWithPath settingWithPath = engineSettingsService.createSettingsWithPath(globalSettings, SimulationEngine.ENGINE_ID);
		engineSettingsService.set(settingWithPath, SimulationAlgorithm.SimulationParameters.GOAL_EVALUATION_DESPITE_INVALID_INPUT_VALUE, true);
		
		instance.setHarness(env);
	}

	/**
	 * For each requirement this collects its observers, a map from each observer to the variable
	 * where the engine stores the depth at which that observer was reached, and the overflow
	 * variables whose last value must be kept; the requirement list is copied before iterating.
	 */
	public FormalRequirementGoalsMap prepareAnalysisTasks () {
		tasks = new ArrayList<>();
		List<FormalRequirement> formalRequirementRefs = new ArrayList<>(env.formalRequirements);
		FormalRequirementGoalsMap goalMap = new FormalRequirementGoalsMap();

		for (FormalRequirement formalRequirementRef : formalRequirementRefs) {
			// Each task stores the overflow variables of its own requirement and assumptions only.
			Set<Variable> overflowVariables = new HashSet<>();

			Map<BoolObserver, Variable> goalToGoalReachedDepthVar = new HashMap<>();
			
			FormalRequirementGoalList reqBoolObs = getFormalRequirementGoalObserver (formalRequirementRef);
			
			Goal frFulfillmentGoal = formalRequirementRef.fulfillmentGoal;
			// The commitment observer watches the fulfillment goal's variable and records its
			// depth in that same variable.
			goalToGoalReachedDepthVar.put(reqBoolObs.getCommitmentGoal(), getVariable(frFulfillmentGoal));

			//UP-supplementary status:
			Map<Goal, BoolObserver> supStatusGoals = reqBoolObs.getGoalToObs();
			for (Entry<Goal, BoolObserver> entry : supStatusGoals.entrySet()) {
				goalToGoalReachedDepthVar.put(entry.getValue(), getVariable(entry.getKey()));
			}
			
			//Requirements Coverage Observation
			Map<Goal, BoolObserver> reqCovGoals = reqBoolObs.getRequirementCoverageGoals();
			for (Entry<Goal, BoolObserver> entry : reqCovGoals.entrySet()) {
				goalToGoalReachedDepthVar.put(entry.getValue(), getVariable(entry.getKey()));
			}
			
			// A requirement without an overflow variable gives null here and adds nothing to the
			// set.
			Variable overflowVariable = getVariable(formalRequirementRef.overflowVariable);
			if ( null != overflowVariable ) {
				overflowVariables.add(overflowVariable);
			}

			Set<BoolObserver> assumptionGoalObserver = new HashSet<>();
			for (Assumption assumptionRef : formalRequirementRef.assumptions) {
				final Goal assumptionViolationGoal = assumptionRef.assumptionViolationGoal;
				final Goal assumptionNotViolatedInvariantGoal = assumptionRef.assumptionNotViolatedInvariantGoal;

				// The observer watches the not-violated invariant goal, but its reached depth is
				// stored under the violation goal's variable.
				BoolObserver assBoolObs = createBoolObserver(assumptionNotViolatedInvariantGoal);
				assumptionGoalObserver.add(assBoolObs);
				goalToGoalReachedDepthVar.put(assBoolObs, getVariable(assumptionViolationGoal));
				
				Variable assOverflowVariable = getVariable(assumptionRef.overflowVariable);
				if ( null != assOverflowVariable ) {
					overflowVariables.add(assOverflowVariable);
				}
			}
			// Harness-wide additional assumptions are attached to every requirement's task,
			// exactly as the requirement's own assumptions are, including their overflow
			// variables.
			for (Assumption assumptionRef : env.additionalAssumptions) {
				final Goal assumptionViolationGoal = assumptionRef.assumptionViolationGoal;
				final Goal assumptionNotViolatedInvariantGoal = assumptionRef.assumptionNotViolatedInvariantGoal;

				BoolObserver assBoolObs = createBoolObserver(assumptionNotViolatedInvariantGoal);
				assumptionGoalObserver.add(assBoolObs);
				goalToGoalReachedDepthVar.put(assBoolObs, getVariable(assumptionViolationGoal));
				
				Variable assOverflowVariable = getVariable(assumptionRef.overflowVariable);
				if ( null != assOverflowVariable ) {
					overflowVariables.add(assOverflowVariable);
				}
			}

			// Throws IllegalArgumentException if the harness lists the same requirement twice,
			// because the map accepts each key only once.
			goalMap.addFormalRequirementGoals(formalRequirementRef, reqBoolObs);
			// The task's goals are the commitment, status and coverage observers; assumption
			// observers go in separately.
			final AnalysisTasks task = createAnalysisTask(reqBoolObs.getAllGoalObservers(), assumptionGoalObserver);
			
			//Save depth of reached goals
			task.setGoalToGoalReachedDepthVarMap(goalToGoalReachedDepthVar);
			
			//ScalarVariable representing the overflow information
			task.setVariablesToStoreLastValue(overflowVariables);

			tasks.add(task);
		}
		return goalMap;
	}

	/**
	 * Creates a bool observer that checks the goal's variable for the goal's expected value.
	 */
	private BoolObserver createBoolObserver (final Goal goal) {
		// The goal's expected value is parsed by the value type of the variable's C type, so it
		// must be a valid literal for that type.
		Variable scalar = getVariable(goal);
		Value value =  scalar.type().valueType().valueOf(goal.expectedValue);
		
		return boolObserverService.createValueBoolObserver(scalar, value);
	}

	/**
	 * Returns null for an absent harness variable; an unknown type name makes checkNotNull throw
	 * NullPointerException.
	 */
	private Variable getVariable (final Harness.Variable harnessVariable) {
		if (harnessVariable == null) {
			return null;
		}
		final String identifier = harnessVariable.variableIdentifier;
		final CCodeBuiltinDataType type = Preconditions.checkNotNull(CCodeBuiltinDataType.getCTypeForCTypeName(harnessVariable.variableType));
		return new VariableImpl(identifier, type);
	}

	/**
	 * Same construction for a goal; no null check, so the goal must be present.
	 */
	private Variable getVariable (final Goal goal) {
		final String identifier = goal.variableIdentifier;
		final CCodeBuiltinDataType type = Preconditions.checkNotNull(CCodeBuiltinDataType.getCTypeForCTypeName(goal.variableType));
		return new VariableImpl(identifier, type);
	}
	

	/**
	 * Creates the commitment, UP-supplementary status and requirement coverage goal observers of a formal requirement.
	 */
	private FormalRequirementGoalList getFormalRequirementGoalObserver (FormalRequirement formalRequirementRef) {
		
		FormalRequirementGoalList formalReqGoals = new FormalRequirementGoalList();
		
		Goal fulfillmentGoal = formalRequirementRef.fulfillmentGoal;
		BoolObserver boolObs = createBoolObserver(fulfillmentGoal);
		formalReqGoals.setCommitmentGoal(boolObs);

		// Each kind is matched against the additional goals by its lowercased toString being a
		// substring of the goal's variable identifier; if toString gives the constant name,
		// EXIT_SEEN matches an identifier containing "exit_seen".
		final List<UpEventTypes> RELEVANT_UP_EVENT_KINDS = Arrays.asList(
				UpEventTypes.EXIT_SEEN,
				UpEventTypes.VIOLATION_SEEN,
				UpEventTypes.OBS_TERMINATION_SEEN,
				UpEventTypes.FULFILLMENT_SEEN,
				UpEventTypes.TIMEOUT_SEEN
				);


		EnumMap<UpEventTypes, BoolObserver> internalBoolObservers = new EnumMap<>(UpEventTypes.class);
		for (final UpEventTypes supEventKind : RELEVANT_UP_EVENT_KINDS) {
			
			// findAny takes one goal when several match; a kind with no matching goal gets no
			// observer.
			Goal goal = formalRequirementRef.additionalGoals
					.stream()
					.filter(g -> g.variableIdentifier.contains(supEventKind.toString().toLowerCase()))
					.findAny()
					.orElse(null);
			//creating var and bool observers for supplemental goals //existance check
			if (null != goal) {
				BoolObserver supEventBoolObserver = createBoolObserver(goal);

				//generate events for supplemental goals
				switch(supEventKind) {
				// Every kind in the list above takes this branch; the default throws only for a
				// kind added to the list but not to the switch.
				case EXIT_SEEN:
				case VIOLATION_SEEN:
				case OBS_TERMINATION_SEEN:
				case FULFILLMENT_SEEN:
				case TIMEOUT_SEEN:
					internalBoolObservers.put(supEventKind, supEventBoolObserver);
					
					formalReqGoals.addSupStatusGoals(supEventKind, goal, supEventBoolObserver);
					break;
				default:				
					throw new IllegalStateException("Reached unexpected UP event kind during internal goal generation " + supEventKind);
				}
			}
		}
		
		//Requirement Coverage goal creation:
		Map<Goal, BoolObserver> reqCovGoalForFormalReq = createReqCoverageGoalObservers (formalRequirementRef);

		formalReqGoals.addRequirementCoverageGoals(reqCovGoalForFormalReq);
		return formalReqGoals;
	}


	/**
	 * Creates bool observers for all additional goals that are not UP-supplementary status goals.
	 */
	private Map<Goal, BoolObserver> createReqCoverageGoalObservers (FormalRequirement formalRequirementRef) {
		Map<Goal, BoolObserver> rcGoalToBoolObserver = new HashMap<>();
		
		// Any identifier containing "_seen" is excluded here, so such a goal that matches none of
		// the five kinds gets no observer at all.
		Collection<Goal> reqCovGoals = formalRequirementRef.additionalGoals
		.stream()
		.filter(g -> !g.variableIdentifier.contains("_seen"))
		.collect(Collectors.toList());
		for (Goal reqCovGoal : reqCovGoals) {
			BoolObserver reqSimpleBoolObs = createBoolObserver(reqCovGoal);
			
			rcGoalToBoolObserver.put(reqCovGoal, reqSimpleBoolObs);
		}
		return rcGoalToBoolObserver;
	}
	
	/**
	 * Creates an analysis task for the given goal and assumption observers.
	 */
	public AnalysisTasks createAnalysisTask (final Set<BoolObserver> reqGoalBoolObservers, final Set<BoolObserver> assumptionGoalObserver) {
		// A fresh task object per call; this local hides the field of the same name.
		final AnalysisTasks tasks = engineService.createAnalysisTasks( );

		// No calibrations are generated; an empty set is passed.
		Set<BoolObserver> calibrationBoolObservers  = new HashSet<>(  );
		// The engine receives an empty calibration set.
		tasks.setCalibrations(calibrationBoolObservers);

		// Set the activated Goals
		tasks.setActivatedGoals(reqGoalBoolObservers);
		
		//Set all other (i.e. not necessarily activated) goals
		tasks.setAllGoals(reqGoalBoolObservers);
		tasks.setAssumptions(assumptionGoalObserver);

		return tasks;
	}

	/**
	 * Runs every prepared task over all vectors; tasks is null if prepareAnalysisTasks was never
	 * called.
	 */
	public EngineResult performAnalysis (final Collection<? extends InputVector> vectors, final DetailedMonitor engineMonitor) {
		
		return engineService.performAnalysis(instance, tasks, vectors, engineMonitor);
	}

	public void clean () {
		engineService.cleanEngineInstance(instance);
	}
	
}
