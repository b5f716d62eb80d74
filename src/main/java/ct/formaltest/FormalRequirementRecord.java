package ct.formaltest;

/**
 * Contains the execution record of each formal requirement. To be implemented by providers.
 *
 */
public interface FormalRequirementRecord {

}
