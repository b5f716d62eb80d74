// Stand-in for the product's harness module: the data of a harness as the formal test reads it.
package adt.interfaces;

import java.util.ArrayList;
import java.util.List;

/**
 * The model under test as a plain data class: its inputs, its formal requirements and the assumptions that hold for
 * all of them. Requirements and goals keep identity equality, since the formal test uses them as map keys.
 */
public class Harness {

    public HarnessScope harnessScope = new HarnessScope();

    public List<FormalRequirement> formalRequirements = new ArrayList<>();

    /**
     * Added to the assumptions of every requirement.
     */
    public List<Assumption> additionalAssumptions = new ArrayList<>();

    /**
     * The interface of the harness.
     */
    public static class HarnessScope {
        public List<Input> inputs = new ArrayList<>();
    }

    /**
     * One input of the harness; its id is the signal name that a vector must use.
     */
    public static class Input {
        public String id;
    }

    /**
     * A variable of the model, with its C type name such as {@code int}.
     */
    public static class Variable {
        public String variableIdentifier;
        public String variableType;
    }

    /**
     * A goal is reached where its variable has the expected value, a text parsed by the variable's type.
     */
    public static class Goal extends Variable {
        public String expectedValue;
    }

    /**
     * An assumption bounds the steps in which a requirement is evaluated.
     */
    public static class Assumption {
        public String name;
        public Goal assumptionViolationGoal;
        public Goal assumptionNotViolatedInvariantGoal;
        public Variable overflowVariable;
    }

    /**
     * A formal requirement: the observer of its fulfillment goal detects a violation; its additional goals are UP
     * status goals (their ids contain the event, such as {@code fulfillment_seen}) or coverage goals (no
     * {@code _seen} in their ids).
     */
    public static class FormalRequirement {
        public String name;
        public Goal fulfillmentGoal;
        public List<Goal> additionalGoals = new ArrayList<>();
        public Variable overflowVariable;
        public List<Assumption> assumptions = new ArrayList<>();
    }
}
