// Stand-in for the product's XML module: gives the XML tree service.
package ct.xml.services;

/**
 * Gives the XML tree service.
 */
public final class XmlTreeServiceFactory {

    private static final XmlTreeService INSTANCE = new XmlTreeService() {
    };

    private XmlTreeServiceFactory() {
    }

    public static XmlTreeService getInstance() {
        return INSTANCE;
    }
}
