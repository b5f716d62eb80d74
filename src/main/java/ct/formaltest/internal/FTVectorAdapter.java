/*
 * Turns vector files into engine input vectors and serves their values step by step. FtInputVector
 * stores a file, an optional identifier mapper and an optional vector type, and opens the file
 * only on the first open() call, choosing the MDF provider or a CSV provider. The FtVectorReader
 * it builds translates harness identifiers into vector names through the mapper. It reads through
 * a StepBasedForwardRetrievalCachingValueSection, which loads blocks of steps for all interfaces
 * at once. Closing the input vector closes the reader, which closes the vector source and then the
 * mapper.
 */
package ct.formaltest.internal;

import ct.architecture.Identifier;
import ct.engine.EngineService;
import ct.formaltest.FormalTestService;
import ct.values.Value;
import ct.vector.accessor.ModifiableVectorObject;
import ct.vector.accessor.RawValueSection;
import ct.vector.accessor.VectorReader;
import ct.vector.accessor.VectorSourceProvider;
import ct.vector.csv.CSVVectorSourceProvider;
import ct.vector.mdf.source.services.MDFVectorSourceProvider;
import ct.xml.services.XmlTreeService;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * A helper class providing services for accessing vector files inside the FT.
 *
 *
 */
public class FTVectorAdapter {

    /**
     * A {@link FtVectorReader} can be used for reading values from a single vector file that is under test.
     */
    protected static class FtVectorReader implements VectorReader {

        /**
         * close() closes this vector's source, so the reader must not be read from after close().
         */
        private ModifiableVectorObject mdfVector;
        private long length; // Number of Steps

        /**
         * Empty when harness and vector share identifier names; when present it maps harness ids
         * to vector names in getValue, maps vector names back to harness names in getIndentifiers,
         * and supplies default values.
         */
        private Optional<FormalTestService.IdentifierMapper> identifierMapper;

        /**
         * Covers steps 0 to length - 1 with a step delta of 1; every read in getValue goes through
         * it.
         */
        private CachingValueSection vs;

        /**
         * Instantiates a new {@link FtVectorReader} for the given {@link ModifiableVectorObject}. An optional
         * {@link FormalTestService.IdentifierMapper} can be provided in case the identifiers in the vector and model
         * are not identical.
         *
         * @param mdfVector The {@link ModifiableVectorObject}.
         * @param length The amount of steps in the {@link ModifiableVectorObject}.
         * @param mapper The optional {@link FormalTestService.IdentifierMapper}. May be empty.
         */
        private FtVectorReader(ModifiableVectorObject mdfVector, long length,
                Optional<FormalTestService.IdentifierMapper> mapper) {
            this.mdfVector = mdfVector;
            this.length = length;
            this.identifierMapper = mapper;
            // The end step is inclusive, so a vector of 10 steps is served over steps 0 through 9.
            this.vs = CachingValueSection.optimizedForStepBasedForwardRetrieval(mdfVector, 0, length - 1, 1);
        }

        /**
         * Returns the {@link Value} associated with the given {@link Identifier}. The identifier mapper is used
         * to translate the identifier into its name in the vector.
         */
        public Value getValue(Identifier identifier, long step) {
            // The harness identifier is replaced only when the mapper gives a name, so a null
            // mapping reads the vector under the harness's own unique id.
            Identifier mappedIdentifier = identifier;
            if (identifierMapper.isPresent()) {
                String mappedIdentifierString = identifierMapper.get().mapIdentifier(identifier.getUniqueId());
                if (mappedIdentifierString != null) {
                    // The wrapper keeps the harness identifier's type and kind and only swaps the
                    // name, so the type conversion below still uses the harness type.
                    mappedIdentifier = wrappedIdentifier(identifier, mappedIdentifierString);

                }
            }

            // getRawValue skips the index map and goes straight to the identifier-based cache
            // check, so these reads are not recorded as last defined values.
            Value value = vs.getRawValue(step, mappedIdentifier);
            value = mappedIdentifier.getType().valueOf(value);

            // Null or undefined results are replaced by the mapper's default for the harness id;
            // without a mapper they are returned as they are.
            if (value == null || !value.isDefined()) {
                // fall back to the mapper's default value, if a mapper is provided
                if (identifierMapper.isPresent()) {
                    value = identifierMapper.get().getDefaultValue(identifier.getUniqueId());
                }
            }

            return value;
        }

        /**
         * Builds a new identifier under the vector-side name and leaves the original unchanged.
         */
        private Identifier wrappedIdentifier(Identifier identifier, String nameInMdf) {
            return new Identifier(nameInMdf, identifier.getType(), identifier.getKind());
        }

        public long getLength() {
            return length;
        }

        /**
         * Closes the vector source first, then the mapper if one is present; the mapper is the
         * same object held by the FtInputVector that created this reader.
         */
        @Override
        public void close() {
            mdfVector.getSource().close();
            identifierMapper.ifPresent(mapper -> mapper.close());
        }

        /**
         * Two readers are equal when both their mapper Optionals and their vectors are equal;
         * hashCode adds the same two hashes, so the two methods stay consistent.
         */
        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof FtVectorReader)) {
                return false;
            }
            FtVectorReader other = (FtVectorReader) obj;
            return other.identifierMapper.equals(this.identifierMapper) && other.mdfVector.equals(this.mdfVector);

        }

        @Override
        public int hashCode() {
            return identifierMapper.hashCode() + mdfVector.hashCode();
        }

        @Override
        public String toString() {
            return mdfVector.getName();
        }

        /**
         * Without a mapper the vector's own identifiers are returned. With one, each vector name
         * is translated to its harness name, and names that map to null or throw
         * IllegalStateException are dropped. The list can therefore be shorter than the header,
         * but it keeps the header's order.
         */
        @Override
        public List<Identifier> getIndentifiers() {
            List<Identifier> mdfIdentifiers = mdfVector.getHeaderDefinition().getIdentifiers();

            if (identifierMapper.isPresent()) {
                FormalTestService.IdentifierMapper mapper = identifierMapper.get();
                List<Identifier> mappedIdentifiers = new ArrayList<Identifier>(mdfIdentifiers.size());
                for (Identifier mdfIdentifier : mdfIdentifiers) {
                    String mappedIdentifierString = null;
                    // A failing mapping is treated like a null mapping, so one unmappable channel
                    // does not abort the whole listing.
                    try {
                        mappedIdentifierString = mapper.mapModelPath(mdfIdentifier.getUniqueId());
                    } catch (IllegalStateException ex) {
                        // identifier could not be mapped
                    }

                    if (mappedIdentifierString != null) {
                        // The wrapped identifier keeps the vector channel's type and kind but
                        // carries the harness-side name.
                        Identifier mappedIdentifier = wrappedIdentifier(mdfIdentifier, mappedIdentifierString);
                        mappedIdentifiers.add(mappedIdentifier);
                    }
                }
                return mappedIdentifiers;
            } else {
                return mdfIdentifiers;

            }

        }
    }

    /**
     * Implements the {@link EngineService.InputVector} interface for FT. This includes lazy file opening.
     *
     */
    public static class FtInputVector implements EngineService.InputVector {

        /**
         * Set by open() and null until then.
         */
        private ModifiableVectorObject mdfVector;

        /**
         * Once set, open() returns this same reader on every later call, so after a successful
         * open the file is not opened again.
         */
        private VectorReader vector;
        private long length;

        private String id;
        private File mdfOrCsvFile;
        private Optional<FormalTestService.IdentifierMapper> mapper;
        private Optional<String> vectorType;

        /**
         * Only stores its arguments, with no file access. Null mapper or vector type arguments
         * become empty Optionals, so later isPresent calls need no null check.
         */
        public FtInputVector(XmlTreeService xmlTreeService, File mdfOrCsvFile,
                Optional<FormalTestService.IdentifierMapper> mapper, Optional<String> vectorType, String id) {

            this.mdfOrCsvFile = mdfOrCsvFile;

            this.mapper = mapper;
            if (mapper == null) {
                this.mapper = Optional.empty();
            }

            this.vectorType = vectorType;
            if (vectorType == null) {
                this.vectorType = Optional.empty();
            }

            this.id = id;
        }

        @Override
        public VectorReader open() {
            // Repeated calls share one reader and one open file.
            if (vector != null) {
                return vector;
            }

            // Lazy opening
            try {
                this.mdfVector = openMDFVector(mdfOrCsvFile, vectorType);
            } catch (Exception ex) {
                throw ex;
            }

            this.length = mdfVector.getLength();
            this.vector = new FtVectorReader(mdfVector, length, mapper);
            return this.vector;

        }

        /**
         * Picks the MDF provider when the vector type names its kind or the provider accepts the
         * file's URI. Otherwise a vector type is required and is matched against each CSV
         * provider's kind. Only the first vector of the opened source is returned, and a type that
         * matches no CSV provider ends in the final IllegalArgumentException naming the URI.
         */
        protected ModifiableVectorObject openMDFVector(File file, Optional<String> vectorType) {

            URI uri = file.toURI();
            if ((vectorType.isPresent() && MDFVectorSourceProvider.getInstance().getKind().equals(vectorType.get()))
                    || MDFVectorSourceProvider.getInstance().isApplicable(uri, Collections.emptyMap())) {

                // For these four fixed file names, the MDF provider gets only the parent directory
                // and an empty file name; any other name is passed along with the directory.
                List<String> multiFileNames = Arrays.asList("v_i.mdf", "v_l.mdf", "v_o.mdf", "v_p.mdf");
                Optional<String> vectorFileName;
                if (multiFileNames.contains(file.getName())) {
                    vectorFileName = Optional.empty();
                } else {
                    vectorFileName = Optional.of(file.getName());
                }

                return (ModifiableVectorObject) MDFVectorSourceProvider.getInstance()
                        .openForRead(file.getParentFile(), vectorFileName).getVectors().get(0);

            } else if (vectorType.isPresent()) {

                // The first CSV provider whose kind equals the type is used; later providers with
                // the same kind are not consulted.
                for (VectorSourceProvider csvProvider : CSVVectorSourceProvider.getProviders()) {
                    if (csvProvider.getKind().equals(vectorType.get())) {

                        return (ModifiableVectorObject) csvProvider
                                .openForRead(file.getParentFile(), Optional.of(file.getName())).getVectors().get(0);
                    }
                }
            } else {

                // Reached when the file is not recognised as MDF and no type was given, so CSV
                // files need vectorType set.
                throw new IllegalArgumentException("Cannot open the given vector file without vector type.");
            }

            throw new IllegalArgumentException("Cannot open the given vector file " + uri.toString());
        }

        /**
         * Does nothing if open() was never called or failed, since no reader exists then.
         */
        public void close() {
            if (vector != null) {
                vector.close();
            }
        }

        public String id() {
            return id;
        }

    }

    /**
     * "Polymorphic" base class for position based caching access to MDF files.
     */
    public static abstract class CachingValueSection {

        /**
         * The vector that sections are fetched from on each cache miss.
         */
        protected final ModifiableVectorObject vector;

        protected final long startStep;
        protected final long endStep;
        protected final long stepDelta;

        /**
         * The loaded block, covering cachedStartStep to cachedEndStep inclusive for
         * cachedInterfaces; null before the first miss.
         */
        protected RawValueSection cachedSection;
        protected ArrayList<Identifier> cachedInterfaces = new ArrayList<>();
        /**
         * Unique ids of cachedInterfaces; setCachedInterfaces keeps them in step with the list for
         * fast membership tests.
         */
        protected Set<String> cachedInterfaceIdentifier = new HashSet<>();
        /**
         * All identifiers of the vector in sorted order; positions in this list are the indexes
         * used by getValue(long, int).
         */
        protected ArrayList<Identifier> allInterfaces;

        protected long cachedStartStep;
        protected long cachedEndStep;

        /**
         * Maps each unique id to its position in allInterfaces; if two identifiers share an id,
         * the later position wins.
         */
        protected Map<String, Integer> interfaceIndexMap;

        protected CachingValueSection(ModifiableVectorObject vector, long startStep, long endStep, long stepDelta) {
            this.vector = vector;
            this.startStep = startStep;
            this.endStep = endStep;
            this.stepDelta = stepDelta;

            this.allInterfaces = new ArrayList<>(vector.getSortedIdentifiers());

            interfaceIndexMap = new HashMap<>(allInterfaces.size());

            // For example, sorted identifiers a, b, c give the map a to 0, b to 1, c to 2.
            int index = 0;
            for (Identifier idef : allInterfaces) {
                interfaceIndexMap.put(idef.getUniqueId(), index++);
            }

        }

        public long getStartStep() {
            return startStep;
        }

        public long getEndStep() {
            return endStep;
        }

        public long getOffset() {
            return stepDelta;
        }

        public long getStepDelta() {
            return stepDelta;
        }

        public Value getValue(long step, Identifier interfaceDef) {

            // Known ids take the index path. An id absent from the vector header is looked up by
            // identifier in the loaded section, which is reloaded first on a miss.
            Integer index = interfaceIndexMap.get(interfaceDef.getUniqueId());

            if (index == null) { // fallback, if Identifier is not known

                if (!isCacheHit(step, interfaceDef))
                    cacheNewSection(step, interfaceDef);

                return this.cachedSection.getValue(step, interfaceDef);
            }

            return getValue(step, index);

        }

        /**
         * The index refers to allInterfaces and is handed straight to the cached section. This
         * relies on the section holding interfaces in allInterfaces order, which holds when every
         * interface is cached, as in StepBasedForwardRetrievalCachingValueSection.
         */
        public Value getValue(long step, int index) {

            if (!isCacheHit(step, index)) {
                cacheNewSection(step, allInterfaces.get(index));
            }

            return cachedSection.getValue(step, index);
        }

        public Value getRawValue(long step, Identifier interfaceDef) {
            if (!isCacheHit(step, interfaceDef)) {
                cacheNewSection(step, interfaceDef);
            }

            return cachedSection.getValue(step, interfaceDef);

        }

        /**
         * A hit needs a loaded section, a step inside its inclusive range and the identifier among
         * the cached interfaces; with a range of 100 to 600, step 600 hits and step 601 misses.
         */
        protected boolean isCacheHit(long step, Identifier interfaceDef) {
            return cachedSection != null && step >= cachedStartStep && step <= cachedEndStep
                    && cachedInterfaceIdentifier.contains(interfaceDef.getUniqueId());
        }

        private boolean isCacheHit(long step, int index) {
            return isCacheHit(step, allInterfaces.get(index));
        }

        /**
         * Replaces the list and rebuilds the id set together, so the two always agree.
         */
        protected void setCachedInterfaces(ArrayList<Identifier> cachedInterfaces) {
            this.cachedInterfaces = cachedInterfaces;
            this.cachedInterfaceIdentifier = cachedInterfaces.stream().map(idef -> idef.getUniqueId())
                    .collect(Collectors.toSet());

        }

        /**
         * Must load a section that contains the given step and identifier and update cachedSection
         * and the cached range and interfaces, because every read looks in cachedSection right
         * after calling it.
         */
        protected abstract void cacheNewSection(long step, Identifier interfaceDef);

        public static CachingValueSection optimizedForStepBasedForwardRetrieval(ModifiableVectorObject vector,
                long startStep, long endStep, long stepDelta) {
            return new StepBasedForwardRetrievalCachingValueSection(vector, startStep, endStep, stepDelta);
        }

    }

    /**
     * Caches MDF vector regions for efficient and simple step based access. MANDATORY: Step based forward retrieval!
     */
    public static class StepBasedForwardRetrievalCachingValueSection extends CachingValueSection {

        /**
         * Number of interfaces in the vector, at least 1.
         */
        private final long NR_INTERFACES = Math.max(allInterfaces.size(), 1);

        /**
         * Rough maximum number of values (interfaces x steps) held in the cache.
         */
        private final long MAX_VALUES_IN_MEM = 500_000;

        /**
         * Estimated maximum number of steps allowed in the caching. Based upon the assumption, that all values are
         * selected (like all intefaces selected).
         */
        private final long MAX_STEP_RANGE = Math.max(((MAX_VALUES_IN_MEM * stepDelta / NR_INTERFACES)), 1);

        /**
         * A value together with the step it was recorded at.
         */
        private class StepValue {
            public long step;
            public Value value;

            public StepValue(long step, Value value) {
                this.step = step;
                this.value = value;
            }

            @Override
            public String toString() {
                return Long.valueOf(step).toString() + " => " + value.toString();
            }
        }

        /**
         * Keeps track of the last defined value retrieved per interface.
         */
        private Map<String, StepValue> lastRecordedDefinedValues = new HashMap<>();

        /**
         * The subclass field initializers run after this super call, so allInterfaces and
         * stepDelta are already set when MAX_STEP_RANGE is computed; for 1000 interfaces and a
         * step delta of 1 it is 500000 * 1 / 1000 = 500 steps.
         */
        public StepBasedForwardRetrievalCachingValueSection(ModifiableVectorObject vector, long startStep, long endStep,
                long stepDelta) {
            super(vector, startStep, endStep, stepDelta);
        }

        /**
         * Caches a new section of all interfaces, starting at the given step.
         */
        @Override
        protected void cacheNewSection(long step, Identifier interfaceDef) {
            // A new section always starts at the requested step, so a read before cachedStartStep
            // reloads from that earlier step instead of reusing the block.
            this.cachedStartStep = step;
            // The end is step + MAX_STEP_RANGE, clipped to endStep, and is inclusive; with a range
            // of 500, a miss at step 0 loads steps 0 to 500 and the next miss at step 501 loads
            // 501 to 1001.
            this.cachedEndStep = Math.min(this.endStep, step + MAX_STEP_RANGE);

            // All interfaces are loaded whichever one was asked for, which lets isCacheHit ignore
            // the identifier and keeps section indexes aligned with allInterfaces.
            setCachedInterfaces(this.allInterfaces); // Cache all interfaces

            // A copy of the list is passed, so the section does not hold the cache's own list.
            this.cachedSection = this.vector.getValueSection(this.cachedStartStep, this.cachedEndStep, this.stepDelta,
                    new ArrayList<>(this.cachedInterfaces), null);
        }

        /**
         * Records the value for the interface if the step is newer than the recorded one. Undefined values keep the
         * previously recorded value.
         */
        private void recordLastDefinedValue(long step, Identifier interfaceDefinition, Value value) {
            // Keyed by unique id; the first read of an interface is stored as it is, even if
            // undefined.
            StepValue stepValue = lastRecordedDefinedValues.get(interfaceDefinition.getUniqueId());
            if (stepValue == null) {
                // add Identifier
                lastRecordedDefinedValues.put(interfaceDefinition.getUniqueId(), new StepValue(step, value));
            } else if (stepValue.step < step) {
                // For a newer step the step always advances, but the value is replaced only when
                // defined. Defined A at step 3 followed by an undefined value at step 4 leaves
                // step 4 with value A, and reads at the same or an earlier step change nothing.
                stepValue.step = step;
                if (value.isDefined())
                    stepValue.value = value;
            }
        }

        @Override
        public Value getValue(long step, Identifier interfaceDef) {
            // Reads through the base class's index path, then records once per call; getRawValue
            // and getValue(long, int) do not record.
            Value value = super.getValue(step, interfaceDef);
            recordLastDefinedValue(step, interfaceDef, value);
            return value;
        }

        /**
         * Caching hit whenever the step lies within the cached range, since all interfaces are cached.
         */
        @Override
        protected boolean isCacheHit(long step, Identifier interfaceDef) {

            // The identifier is ignored because every section holds all interfaces.
            return cachedSection != null && step >= cachedStartStep && step <= cachedEndStep;
        }

        public List<Long> getSteps() {
            // Returns only the loaded section's steps, not the whole vector's; before the first
            // miss cachedSection is null.
            return cachedSection.getSteps();
        }
    }
}
