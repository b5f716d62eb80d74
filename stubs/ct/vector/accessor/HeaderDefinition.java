// Stand-in for the product's vector module: the header of a vector.
package ct.vector.accessor;

import ct.architecture.Identifier;

import java.util.ArrayList;
import java.util.List;

/**
 * The signals of a vector, in the order of its file.
 */
public class HeaderDefinition {

    private final List<Identifier> identifiers = new ArrayList<>();

    public List<Identifier> getIdentifiers() {
        return identifiers;
    }
}
