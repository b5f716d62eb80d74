// Stand-in for the product's engine module: what one analysis evaluates.
package ct.engine;

import ct.engine.boolobservers.BoolObserver;
import ct.observer.Variable;

import java.util.Map;
import java.util.Set;

/**
 * The observers and variables of one analysis task: its goals are evaluated while all its assumptions hold.
 */
public class AnalysisTasks {

    Set<BoolObserver> calibrations = Set.of();
    Set<BoolObserver> activatedGoals = Set.of();
    Set<BoolObserver> allGoals = Set.of();
    Set<BoolObserver> assumptions = Set.of();
    Map<BoolObserver, Variable> goalToGoalReachedDepthVar = Map.of();
    Set<Variable> variablesToStoreLastValue = Set.of();

    public void setCalibrations(Set<BoolObserver> calibrations) {
        this.calibrations = calibrations;
    }

    public void setActivatedGoals(Set<BoolObserver> activatedGoals) {
        this.activatedGoals = activatedGoals;
    }

    public void setAllGoals(Set<BoolObserver> allGoals) {
        this.allGoals = allGoals;
    }

    public void setAssumptions(Set<BoolObserver> assumptions) {
        this.assumptions = assumptions;
    }

    /**
     * The variables in which a model records the depth at which each goal was reached.
     */
    public void setGoalToGoalReachedDepthVarMap(Map<BoolObserver, Variable> goalToGoalReachedDepthVar) {
        this.goalToGoalReachedDepthVar = goalToGoalReachedDepthVar;
    }

    public void setVariablesToStoreLastValue(Set<Variable> variablesToStoreLastValue) {
        this.variablesToStoreLastValue = variablesToStoreLastValue;
    }
}
