// Stand-in for the product's XML module: the formal test hands the service on and calls nothing of it.
package ct.xml.services;

/**
 * Reads and writes the product's XML trees; the formal test calls none of its work.
 */
public interface XmlTreeService {
}
