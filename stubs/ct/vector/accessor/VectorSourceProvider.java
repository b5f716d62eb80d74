// Stand-in for the product's vector module: opens the vector files of one kind.
package ct.vector.accessor;

import java.io.File;
import java.util.Optional;

/**
 * Opens the vector files of one kind, such as CSV.
 */
public interface VectorSourceProvider {

    String getKind();

    /**
     * Reads the vectors of a file in the folder; an {@link java.io.IOException} is thrown as
     * {@link java.io.UncheckedIOException}.
     */
    VectorSource openForRead(File folder, Optional<String> fileName);
}
