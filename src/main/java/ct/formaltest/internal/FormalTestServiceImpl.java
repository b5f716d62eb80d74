/*
 * Runs a harness against vector files or ready engine input vectors by delegating to
 * FTEngineServiceImpl. File-based calls wrap each MappableVector in an unopened
 * FTVectorAdapter.FtInputVector. Only the overloads taking a sanity check flag can verify, before
 * execution, that every vector offers all harness inputs.
 */
package ct.formaltest.internal;

import adt.interfaces.Harness;

import com.google.common.base.Preconditions;

import ct.core.DetailedMonitor;
import ct.engine.EngineService;
import ct.formaltest.FormalTestResults;
import ct.formaltest.FormalTestService;
import ct.formaltest.internal.legacy.FTEngineServiceImpl;
import ct.xml.services.XmlTreeService;
import ct.xml.services.XmlTreeServiceFactory;

import java.io.File;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class FormalTestServiceImpl implements FormalTestService {

    private FTEngineServiceImpl ftEngineService;
    private XmlTreeService xmlTreeService;

    /**
     * Used by FormalTestService.getInstance; creates a fresh engine service and takes the
     * factory's XML tree service.
     */
    public FormalTestServiceImpl() {
        this(new FTEngineServiceImpl(), XmlTreeServiceFactory.getInstance());
    }

    public FormalTestServiceImpl(FTEngineServiceImpl ftEngineService, XmlTreeService xmlTreeService) {
        this.ftEngineService = ftEngineService;
        this.xmlTreeService = xmlTreeService;
    }

    @Override
    public FormalTestResults executeOnEngineVectors(Harness harness, List<EngineService.InputVector> inputVectors,
            boolean sanityCheck, DetailedMonitor progress) {

        if (sanityCheck) {
            // Harness input ids are compared with reader identifiers, which are the mapped
            // harness-side names when a mapper is present.
            List<String> harnessInputs = harness.harnessScope.inputs.stream().map(input -> input.id).collect(Collectors.toList());
            for (EngineService.InputVector vector : inputVectors) {

                // open() caches each reader in its input vector, so a later open() on the same
                // vector returns that reader.
                List<String> vectorIdentifiers = vector.open().getIndentifiers().stream().map(identifier -> identifier.getUniqueId())
                        .collect(Collectors.toList());

                // Throws IllegalArgumentException on the first vector that exposes no identifiers
                // or lacks any harness input; a vector with no identifiers fails even for a
                // harness with no inputs.
                Preconditions.checkArgument(
                        !vectorIdentifiers.isEmpty() && vectorIdentifiers.containsAll(harnessInputs),
                        "The given vector does not contain the signals that the given harness needs.");

            }
        }

        return this.ftEngineService.executeFTResults(harness, inputVectors, progress);
    }

    @Override
    public FormalTestResults execute(Harness harness, List<MappableVector> vectorFiles, boolean sanityCheck, DetailedMonitor progress) {
        List<EngineService.InputVector> inputVectors = vectorFiles.stream()
                .map(f -> loadVector(f.mdfOrCsvFile, f.identifierMapper, f.vectorType, f.id)).collect(Collectors.toList());

        return executeOnEngineVectors(harness, inputVectors, sanityCheck, progress);
    }

    @Override
    public FormalTestResults execute(Harness harness, List<MappableVector> vectorFiles, DetailedMonitor progress) {
        List<EngineService.InputVector> inputVectors = vectorFiles.stream()
                .map(f -> loadVector(f.mdfOrCsvFile, f.identifierMapper, f.vectorType, f.id)).collect(Collectors.toList());

        // This overload skips the sanity check and calls the engine directly.
        return this.ftEngineService.executeFTResults(harness, inputVectors, progress);
    }

    private EngineService.InputVector loadVector(File mdfOrCsvFile, Optional<IdentifierMapper> mapper,
            Optional<String> vectorType, String id) {
        // The file is not opened here, only when open() is first called.
        return new FTVectorAdapter.FtInputVector(xmlTreeService, mdfOrCsvFile, mapper,
                vectorType, id);
    }

}
