// Stand-in for the product's MDF vector module. Reading the binary MDF format is beyond a replacement: its files
// hold the same comma-separated table as a CSV vector file.
package ct.vector.mdf.source.services;

import ct.vector.accessor.ModifiableVectorObject;
import ct.vector.accessor.VectorSource;
import ct.vector.accessor.VectorSourceProvider;
import ct.vector.csv.CSVVectorSourceProvider;

import java.io.File;
import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Opens MDF vector files: one file by its name, or, without a name, the set of input, local, output and parameter
 * files in a folder as one vector.
 */
public class MDFVectorSourceProvider implements VectorSourceProvider {

    public static final String KIND = "MDF";

    private static final MDFVectorSourceProvider INSTANCE = new MDFVectorSourceProvider();

    private static final List<String> SET_FILE_NAMES = List.of("v_i.mdf", "v_l.mdf", "v_o.mdf", "v_p.mdf");

    public static MDFVectorSourceProvider getInstance() {
        return INSTANCE;
    }

    @Override
    public String getKind() {
        return KIND;
    }

    public boolean isApplicable(URI uri, Map<String, Object> options) {
        return uri.getPath().endsWith(".mdf");
    }

    /**
     * With a file name, reads that file; without one, joins the set's files present in the folder, column by column.
     */
    @Override
    public VectorSource openForRead(File folder, Optional<String> fileName) {
        VectorSource source = new VectorSource();
        ModifiableVectorObject vector = new ModifiableVectorObject(fileName.orElse(folder.getName()), source);
        for (String name : fileName.map(List::of).orElse(SET_FILE_NAMES)) {
            File file = new File(folder, name);
            if (fileName.isPresent() || file.isFile()) {
                CSVVectorSourceProvider.readTable(file, vector);
            }
        }
        source.getVectors().add(vector);
        return source;
    }
}
