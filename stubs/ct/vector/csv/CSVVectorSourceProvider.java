// Stand-in for the product's CSV vector module: reads a comma-separated vector file with Apache Commons CSV.
package ct.vector.csv;

import ct.architecture.Identifier;
import ct.values.Value;
import ct.values.types.TypeDouble;
import ct.vector.accessor.ModifiableVectorObject;
import ct.vector.accessor.VectorSource;
import ct.vector.accessor.VectorSourceProvider;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;

/**
 * Reads a comma-separated vector file: a header row of signal names, then one row per step from step 0. An empty cell
 * is an undefined value.
 */
public class CSVVectorSourceProvider implements VectorSourceProvider {

    public static final String KIND = "CSV";

    private static final List<VectorSourceProvider> PROVIDERS = List.of(new CSVVectorSourceProvider());

    public static List<VectorSourceProvider> getProviders() {
        return PROVIDERS;
    }

    @Override
    public String getKind() {
        return KIND;
    }

    @Override
    public VectorSource openForRead(File folder, Optional<String> fileName) {
        VectorSource source = new VectorSource();
        ModifiableVectorObject vector = new ModifiableVectorObject(fileName.get(), source);
        readTable(new File(folder, fileName.get()), vector);
        source.getVectors().add(vector);
        return source;
    }

    /**
     * Adds the columns of a comma-separated table to the vector, after those it has.
     */
    public static void readTable(File file, ModifiableVectorObject vector) {
        CSVFormat format = CSVFormat.DEFAULT.builder().setHeader().setSkipHeaderRecord(true).get();
        try (Reader reader = Files.newBufferedReader(file.toPath()); CSVParser parser = format.parse(reader)) {
            List<String> names = parser.getHeaderNames();
            List<List<Value>> columns = new ArrayList<>();
            names.forEach(name -> columns.add(new ArrayList<>()));
            for (CSVRecord record : parser) {
                for (int index = 0; index < names.size(); index++) {
                    String cell = record.get(index);
                    columns.get(index).add(cell.isEmpty() ? Value.UNDEFINED : TypeDouble.INSTANCE.valueOf(cell));
                }
            }
            for (int index = 0; index < names.size(); index++) {
                vector.addColumn(new Identifier(names.get(index), TypeDouble.INSTANCE, Identifier.Kind.SIGNAL),
                        columns.get(index));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
