package ct.formaltest;

import adt.interfaces.Harness;

import ct.core.DetailedMonitor;
import ct.engine.EngineService;
import ct.formaltest.internal.FormalTestServiceImpl;
import ct.values.Value;

import java.io.File;
import java.util.List;
import java.util.Optional;

/**
 * A {@link FormalTestService} is responsible for executing a provided model (basically a {@link Harness}) with validation
 * data to check the formal requirement and contracts that are implemented in the model. The result is a {@link FormalTestResults}.
 *
 *
 */
public interface FormalTestService {

    /**
     * The IdentifierMapper is responsible for mapping between vector identifier(names) and harness
     * identifier(names).
     */
    public interface IdentifierMapper {

        /**
         * Maps the name of an identifier associated with a harness to the associated name of an identifier within a
         * vector.
         *
         * @param harnessIdentifier The name to be mapped.
         * @return The mapped name.
         */
        public String mapIdentifier(String harnessIdentifier);

        /**
         * Maps the name of an identifier associated with a vector to the associated name of an identifier within a
         * harness.
         *
         * @param vectorIdentifierName The name to be mapped.
         * @return The mapped name.
         */
        public String mapModelPath(String vectorIdentifierName);

        /**
         * Returns the default value used when the vector holds no defined value for the given identifier.
         *
         * @param vecInterface The identifier
         * @return The default value.
         */
        public Value getDefaultValue(String vecInterface);

        /**
         * Releases the resources held by this mapper.
         */
        public void close();
    }

    /**
     * A data class capturing all relevant information about a vector.
     *
     */

    public static class MappableVector {
        /**
         * The MDF or CSV vector file
         */
        public File mdfOrCsvFile;

        /**
         * The identifier mapper used to map identifiers between the harness and vector files
         */
        public Optional<IdentifierMapper> identifierMapper;

        /**
         * Must be set when pointing with mdfOrCsvFile to a CSV file. Equals the kind of the vector source provider.
         */
        public Optional<String> vectorType;

        /**
         * Unique identification for the associated vector.
         */
        public String id;
    }

    /**
     * Executes the provided harness with the provided validation data.
     *
     * @param harness The harness to be executed.
     * @param vectorFiles The vectors to be used as validation data.
     * @param progress In or output parameter responsible for tracking the progress of the formal test.
     * @return The result of the formal tests.
     */
    public FormalTestResults execute(Harness harness, List<MappableVector> vectorFiles, DetailedMonitor progress);

    /**
     * Executes the provided harness with the provided validation data. If sanity check is enabled then it will be
     * checked that the provided vectors actually support the provided harness.
     *
     *
     * @param harness The harness to be executed.
     * @param vectorFiles The vectors to be used as validation data.
     * @param sanityCheck Flag indicating whether a sanity check should be executed.
     * @param progress In or output parameter responsible for tracking the progress of the formal test.
     * @return The result of the formal tests.
     */
    public FormalTestResults execute(Harness harness, List<MappableVector> vectorFiles, boolean sanityCheck,
            DetailedMonitor progress);

    
    /**
     * Executes the provided harness with the provided engine vectors. If sanity check is enabled then it will be
     * checked that the provided vectors actually support the provided harness.
     *
     *
     * @param harness The harness to be executed.
     * @param inputVectors The vectors to be used as validation data.
     * @param sanityCheck Flag indicating whether a sanity check should be executed.
     * @param progress In or output parameter responsible for tracking the progress of the formal test.
     * @return The result of the formal tests.
     */
    public FormalTestResults executeOnEngineVectors(Harness harness, List<EngineService.InputVector> inputVectors,
            boolean sanityCheck, DetailedMonitor progress);

    
    /**
     * Returns an instance of this service.
     * 
     * @return an instance
     */
    static FormalTestService getInstance() {
        // Every call builds a new FormalTestServiceImpl with its own engine service and the XML
        // tree service from its factory, so no state is shared between instances. Only the
        // overloads that take a sanityCheck flag can run the check; the plain execute goes
        // straight to the engine.
        return new FormalTestServiceImpl();
    }

   
}
