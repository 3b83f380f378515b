package host;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * Host glue for Robolectric: on a device SAXParserFactory.newInstance() gives a parser that reports
 * local names (namespace processing on), and the app's SAX handlers match on localName. The JVM's
 * default factory has namespace processing off, so surefire names this factory instead.
 */
public class AndroidSaxParserFactory extends SAXParserFactory {
    /**
     * newDefaultInstance, not newInstance: newInstance would look up the configured factory, which
     * is this class, and construct it again without end.
     */
    private final SAXParserFactory factory = SAXParserFactory.newDefaultInstance();

    public AndroidSaxParserFactory() {
        // Both are set: the delegate parses with namespaces and reports local names, and this
        // factory's isNamespaceAware agrees.
        factory.setNamespaceAware(true);
        setNamespaceAware(true);
    }

    @Override
    public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
        // Validation is copied at each call because callers set it on this factory, not on the
        // delegate.
        factory.setValidating(isValidating());
        return factory.newSAXParser();
    }

    @Override
    public void setFeature(String name, boolean value)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        // Features go straight to the delegate so that the parsers it makes carry them.
        factory.setFeature(name, value);
    }

    @Override
    public boolean getFeature(String name)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        return factory.getFeature(name);
    }
}
