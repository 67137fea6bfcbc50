/*
 * Builds resource collection domain objects from XML as a SAX handler. The static parse methods
 * create a fresh parser, pass it with the bytes or file name to Utilities.parse, and return the
 * first object that was built, throwing if there was none; the typed parseXxx wrappers then check
 * that object's class. For each recognized tag, startElement creates an object, attaches it to the
 * parent named by the marker on top of currentElementStack, and pushes its own marker; endElement
 * pops that marker and finishes values that need the element's text. The cached* fields hold the
 * latest object of each kind and act as parents, while separate stacks bring back the enclosing
 * filter or clause when a nested one closes. A listener may turn a failing element into a skipped
 * subtree, which parseFailureStack tracks.
 */
package com.ibm.eic.rcfproc;

import com.ibm.eic.exceptions.ResourceCollectionException;
import com.ibm.eic.exceptions.ResourceCollectionMessage;
import com.ibm.eic.metadata.USMiMetadataService;
import com.ibm.eic.rcfdata.ManageabilityReference;
import com.ibm.eic.rcfdata.Property;
import com.ibm.eic.rcfdata.RelatedData;
import com.ibm.eic.rcfdata.RelatedDataCriteria;
import com.ibm.eic.rcfdata.RelationshipFilter;
import com.ibm.eic.rcfdata.RelationshipFilterClause;
import com.ibm.eic.rcfdata.RelationshipInstance;
import com.ibm.eic.rcfdata.RelationshipList;
import com.ibm.eic.rcfdata.RelationshipListCriteria;
import com.ibm.eic.rcfdata.RelationshipListStatus;
import com.ibm.eic.rcfdata.ResourceCollection;
import com.ibm.eic.rcfdata.ResourceCollectionConfigInfo;
import com.ibm.eic.rcfdata.ResourceCollectionContext;
import com.ibm.eic.rcfdata.ResourceCollectionContextCriteria;
import com.ibm.eic.rcfdata.ResourceCollectionCriteria;
import com.ibm.eic.rcfdata.ResourceCollectionScope;
import com.ibm.eic.rcfdata.ResourceCollectionStatus;
import com.ibm.eic.rcfdata.ResourceCollectionStatusSet;
import com.ibm.eic.rcfdata.ResourceCollectionTarget;
import com.ibm.eic.rcfdata.ResourceFilter;
import com.ibm.eic.rcfdata.ResourceFilterClause;
import com.ibm.eic.rcfdata.ResourceInstance;
import com.ibm.eic.rcfdata.ResourceList;
import com.ibm.eic.rcfdata.ResourceListCriteria;
import com.ibm.eic.rcfdata.ResourceListStatus;
import com.ibm.eic.rcfdata.ResourceReference;
import com.ibm.eic.utils.Log;
import com.ibm.eic.utils.LogFactory;
import com.ibm.eic.utils.Utilities;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * An XML parser utility that builds resource collection domain objects from
 * their XML representation. Any class in the com.ibm.eic.rcfdata package may be produced
 * by this parser.
 * <p>
 * NOTE: This class is NOT thread safe!
 */
public class ResourceCollectionParser extends DefaultHandler {
    /**
     * Markers pushed on currentElementStack to record which kind of element is open. Each constant
     * is a distinct single bit, but the code only compares markers for equality and never combines
     * them as a mask. A maintainer adding a tag must pick a value that no other marker uses.
     */
    protected static final long PROPERTY = 0x00000001L;
    protected static final long RSCINST = 0x00000002L;
    protected static final long RELINST = 0x00000004L;
    protected static final long RLDINST = 0x00000008L;
    protected static final long RSCLIST = 0x00000010L;
    /**
     * RSCLIST and RELLIST mark an open resource or relationship list. ResourceInstance children
     * use RSCLIST to join the list through the collection, and a closing RelationshipInstance uses
     * RELLIST to join the list.
     */
    protected static final long RELLIST = 0x00000020L;

    protected static final long RSCREF = 0x00000080L;
    protected static final long MGBLREF = 0x00000100L;
    protected static final long RSCCOLL = 0x00000200L;
    protected static final long RSCCOLLS = 0x00000400L;

    /**
     * CONTEXT, CRITERIA and CTXCRIT are the parents that decide where a ResourceInstance or list
     * criteria is attached. Under any other marker these children are built but not linked.
     */
    protected static final long CONTEXT = 0x00000800L;
    protected static final long CRITERIA = 0x00001000L;
    protected static final long RSCLCRIT = 0x00002000L;
    protected static final long RELLCRIT = 0x00004000L;
    protected static final long RLDCRIT = 0x00008000L;

    /**
     * Pushed while a Value element is open. The text it gathers is applied to cachedProperty when
     * the element closes.
     */
    protected static final long VALUE = 0x00100000L;

    /**
     * The filter and clause markers alone do not identify which filter is open. Because filters
     * and clauses nest, the matching objects are kept on the rscFilters, relFilters,
     * rscFiltClauses and relFiltClauses stacks.
     */
    protected static final long RSCFILT = 0x00200000L;
    protected static final long RSCFILTC = 0x00400000L;
    protected static final long RELFILT = 0x00800000L;
    protected static final long RELFILTC = 0x01000000L;
    protected static final long CTXCRIT = 0x02000000L;
    protected static final long SCOPE = 0x04000000L;
    protected static final long TARGET = 0x08000000L;

    /**
     * The status markers encode nesting depth, because one status tag is used at several levels.
     * STATUS1 is a top-level or collection status, STATUSSET1 is a set inside it, STATUS2 is a
     * status in that set, STATUSSET2 is a set inside STATUS2, STATUS3 is a status in that set, and
     * STATUS4 is a status inside an exception.
     */
    protected static final long STATUS1 = 0x10000000L;
    protected static final long STATUSRSC = 0x20000000L;
    protected static final long STATUSREL = 0x40000000L;
    protected static final long STATUSSET1 = 0x80000000L;
    /**
     * From STATUSSET1 upward the values exceed the positive int range, which is why every marker
     * is typed long.
     */
    protected static final long STATUSSET2 = 0x100000000L;
    protected static final long STATUS2 = 0x200000000L;
    protected static final long STATUS3 = 0x400000000L;
    protected static final long CONFIG = 0x800000000L;

    protected static final long DEFAULTVAL = 0x1000000000L;
    protected static final long QUALIFIERMAP = 0x4000000000L;
    protected static final long EXCEPTION = 0x8000000000L;
    protected static final long STATUS4 = 0x10000000000L;

    private static Log log = LogFactory.getLog(ResourceCollectionParser.class);

    /**
     * Static, so one setting is shared by every parser in the JVM. It is passed to
     * Property.createProperty only for properties under a ResourceInstance or a RelatedData
     * element.
     */
    public static boolean validate = false;

    private int indent = 0;
    /**
     * Set to the first non-null currentObj seen at the end of a startElement, and then never
     * changed; parse returns it. If the root tag is not recognized, currentObj stays null there,
     * so the first recognized descendant becomes the result instead.
     */
    protected Object initialObject = null;
    /**
     * Holds the object created by the latest recognized start tag and is not reset by end tags.
     * Value, qualifierMap and a status set with an unexpected parent leave it unchanged.
     */
    protected Object currentObj = null;
    /**
     * Created in startDocument, so startDocument must run before any startElement call. An empty
     * stack reads as -1 through getCurrentElement.
     */
    protected Stack<Long> currentElementStack = null;

    /**
     * Collects character data. It is cleared at every start and end tag, so when an element with
     * no child elements closes, it holds only that element's own text.
     */
    protected StringBuffer cachedCharacters = null;
    /**
     * Records the xmlns attribute of the latest ResourceCollection. A criteria element parsed
     * afterwards checks it to decide whether to mark schema version 1.0.
     */
    protected String cachedSchema = null;
    /**
     * May be null after the lookup in Property.createProperty fails. Value and qualifierMap
     * handling therefore check it for null before using it.
     */
    protected Property cachedProperty = null;
    protected ResourceList cachedRscList = null;
    protected ResourceListCriteria cachedRscListCrit = null;
    protected RelationshipListCriteria cachedRelListCrit = null;
    protected ResourceFilter cachedRscFilter = null;
    protected RelationshipFilter cachedRelFilter = null;
    /**
     * Set from the scopingRole attribute of the latest RelationshipFilter, and restored from the
     * enclosing filter when a nested one closes. It decides whether a child ResourceFilter becomes
     * the source or the target filter.
     */
    protected String cachedRelFilterScopingRole = null;
    protected ResourceFilterClause cachedRscFiltClause = null;
    protected RelationshipFilterClause cachedRelFiltClause = null;
    protected RelationshipList cachedRelList = null;
    protected ResourceInstance cachedRscInst = null;
    protected RelationshipInstance cachedRelInst = null;
    protected RelatedData cachedRldInst = null;
    protected ResourceReference cachedRscRef = null;
    protected ManageabilityReference cachedMgblRef = null;
    protected ResourceCollectionContext cachedContext = null;
    protected ResourceCollectionContextCriteria cachedContextCriteria = null;
    protected ResourceCollectionCriteria cachedCriteria = null;
    protected ResourceCollection cachedCollection = null;
    protected ResourceCollectionScope cachedScope = null;
    protected ResourceCollectionConfigInfo cachedConfigInfo = null;
    protected ResourceCollectionTarget cachedTarget = null;
    /**
     * cachedStatus1 through cachedStatus4 hold the latest status at each nesting depth, matching
     * the STATUS1 through STATUS4 markers. cachedStatusSet1 and cachedStatusSet2 do the same for
     * status sets.
     */
    protected ResourceCollectionStatus cachedStatus1 = null;
    protected ResourceCollectionStatus cachedStatus2 = null;
    protected ResourceCollectionStatus cachedStatus3 = null;
    protected ResourceCollectionStatus cachedStatus4 = null;
    protected ResourceCollectionStatusSet cachedStatusSet1 = null;
    protected ResourceCollectionStatusSet cachedStatusSet2 = null;
    protected ResourceListStatus cachedResourceListStatus = null;
    protected RelationshipListStatus cachedRelationshipListStatus = null;
    protected ResourceCollectionException cachedException = null;
    /**
     * True while the open Value element declares isNull="true". It is reset when that Value
     * closes, so it never carries over to a later Value.
     */
    protected boolean cachedValueIsNull = false;
    protected boolean cachedEnumArrayElementIsNull = false;

    /**
     * Stacks of the currently open filters and clauses. Pushed in startElement and popped in
     * endElement, they let a closing inner filter or clause make its enclosing one the cached
     * parent again.
     */
    protected Stack<ResourceFilter> rscFilters = null;
    protected Stack<RelationshipFilter> relFilters = null;
    protected Stack<ResourceFilterClause> rscFiltClauses = null;
    protected Stack<RelationshipFilterClause> relFiltClauses = null;

    /**
     * When non-null, the listener is asked whether a failing element may be skipped instead of
     * aborting the parse.
     */
    protected ResourceCollectionParserListener listener = null;
    /**
     * Names of elements being skipped after a handled failure. While it is non-empty, every start
     * tag pushes its name and every end tag pops one, and no objects are built.
     */
    protected Stack<String> parseFailureStack = null;

    /**
     * Constructs a new parser to build resource collection domain objects based on the XML they represent.
     * @param listener Optional listener that gets notified if a parsing failure takes place (may be null).
     */
    public ResourceCollectionParser(ResourceCollectionParserListener listener) {
        this.listener = listener;
        // The text buffer and the four filter stacks are created once per parser. The marker stack
        // and failure stack are created per document in startDocument.
        this.cachedCharacters = new StringBuffer(100);
        this.rscFilters = new Stack<ResourceFilter>();
        this.relFilters = new Stack<RelationshipFilter>();
        this.rscFiltClauses = new Stack<ResourceFilterClause>();
        this.relFiltClauses = new Stack<RelationshipFilterClause>();
    }

    /**
     * Parses the supplied XML content and builds respective domain objects based on the parsed content provided it is valid among schemas supported by this parser.
     * @param data The XML content to be parsed.
     * @return The root element of the domain object built from the supplied data.
     * @throws ResourceCollectionException If the XML is invalid or an error occurs while parsing the XML.
     */
    public static Object parse(byte[] data) throws ResourceCollectionException {
        // With a null listener, any exception while handling an element aborts the whole parse.
        return parse(data, null);
    }

    /**
     * Parses the supplied XML content and builds respective domain objects based on the parsed content provided it is valid among schemas supported by this parser.
     * @param data The XML content to be parsed.
     * @param listener Optional listener that gets notified if a parsing failure takes place.
     * @return The root element of the domain object built from the supplied data.
     * @throws ResourceCollectionException If the XML is invalid or an error occurs while parsing the XML.
     */
    public static Object parse(byte[] data, ResourceCollectionParserListener listener) throws ResourceCollectionException {
        // A new parser is used per call, because all the cached parent state lives in instance
        // fields and the class is not thread safe.
        ResourceCollectionParser parser = new ResourceCollectionParser(listener);

        // The parser is passed as the handler, so its startDocument, startElement, characters and
        // endElement callbacks fill initialObject.
        Utilities.parse(data, parser);

        // A null root means that no recognized tag produced an object, for example a document made
        // only of unknown elements.
        if (parser.initialObject == null) {
            throw new ResourceCollectionException("ResourceCollectionParser unable to parse supplied byte[]");
        }

        return parser.initialObject;
    }

    /**
     * Parses the contents of the supplied XML file and builds respective domain objects based on the contents of the file.
     * @param fileName The name of the file to be parsed.
     * @return The root element of the domain object built from the supplied file.
     * @throws ResourceCollectionException If the file is invalid or an error occurs while parsing the file.
     */
    public static Object parse(String fileName) throws ResourceCollectionException {
        // Same as the two-argument file form with no listener, so the first element failure
        // aborts.
        return parse(fileName, null);
    }

    /**
     * Parses the contents of the supplied XML file and builds respective domain objects based on the contents of the file.
     * @param fileName The name of the file to be parsed.
     * @param listener Optional listener that gets notified if a parsing failure takes place.
     * @return The root element of the domain object built from the supplied file.
     * @throws ResourceCollectionException If the file is invalid or an error occurs while parsing the file.
     */
    public static Object parse(String fileName, ResourceCollectionParserListener listener) throws ResourceCollectionException {
        // A fresh parser again, because instance state from one parse must not leak into another.
        ResourceCollectionParser parser = new ResourceCollectionParser(listener);

        Utilities.parse(fileName, parser);

        // The file name goes into the message to identify which input yielded no recognizable
        // root.
        if (parser.initialObject == null) {
            throw new ResourceCollectionException("ResourceCollectionParser unable to parse file: " + fileName);
        }

        return parser.initialObject;
    }

    /**
     * The typed wrappers share one pattern: parse, then check the root's runtime class. Since
     * parse throws when the root is null, obj is never null here, so obj.getClass() is safe to
     * call. A mismatch raises CLASS_CAST_FAILED with the actual class name and a second class
     * name.
     */
    public static ResourceCollection parseResourceCollection(byte[] data) throws ResourceCollectionException {
        Object obj = parse(data);

        if (obj instanceof ResourceCollection) {
            return (ResourceCollection) obj;
        } else {
            throw new ResourceCollectionException(ResourceCollectionMessage.CLASS_CAST_FAILED, new Object[] { obj.getClass().getName(),
                    ResourceCollection.class.getName() });
        }
    }

    /**
     * A scope is a root-only element here, since no startElement branch attaches
     * ResourceCollectionScope to a parent.
     */
    public static ResourceCollectionScope parseResourceCollectionScope(byte[] data) throws ResourceCollectionException {
        Object obj = parse(data);

        if (obj instanceof ResourceCollectionScope) {
            return (ResourceCollectionScope) obj;
        } else {
            throw new ResourceCollectionException(ResourceCollectionMessage.CLASS_CAST_FAILED, new Object[] { obj.getClass().getName(),
                    ResourceCollection.class.getName() });
        }
    }

    public static ResourceCollectionConfigInfo parseResourceCollectionConfigInfo(byte[] data) throws ResourceCollectionException {
        Object obj = parse(data);

        if (obj instanceof ResourceCollectionConfigInfo) {
            return (ResourceCollectionConfigInfo) obj;
        } else {
            throw new ResourceCollectionException(ResourceCollectionMessage.CLASS_CAST_FAILED, new Object[] { obj.getClass().getName(),
                    ResourceCollection.class.getName() });
        }
    }

    public static ResourceCollectionTarget parseResourceCollectionTarget(byte[] data) throws ResourceCollectionException {
        Object obj = parse(data);

        if (obj instanceof ResourceCollectionTarget) {
            return (ResourceCollectionTarget) obj;
        } else {
            throw new ResourceCollectionException(ResourceCollectionMessage.CLASS_CAST_FAILED, new Object[] { obj.getClass().getName(),
                    ResourceCollection.class.getName() });
        }
    }

    /**
     * A status parsed at the top level takes the STATUS1 branch with no collection, so it is
     * returned as a free-standing object.
     */
    public static ResourceCollectionStatus parseResourceCollectionStatus(byte[] data) throws ResourceCollectionException {
        Object obj = parse(data);

        if (obj instanceof ResourceCollectionStatus) {
            return (ResourceCollectionStatus) obj;
        } else {
            throw new ResourceCollectionException(ResourceCollectionMessage.CLASS_CAST_FAILED, new Object[] { obj.getClass().getName(),
                    ResourceCollection.class.getName() });
        }
    }

    public static ResourceCollectionStatusSet parseResourceCollectionStatusSet(byte[] data) throws ResourceCollectionException {
        Object obj = parse(data);

        if (obj instanceof ResourceCollectionStatusSet) {
            return (ResourceCollectionStatusSet) obj;
        } else {
            throw new ResourceCollectionException(ResourceCollectionMessage.CLASS_CAST_FAILED, new Object[] { obj.getClass().getName(),
                    ResourceCollection.class.getName() });
        }
    }

    public static ResourceListStatus parseResourceListStatus(byte[] data) throws ResourceCollectionException {
        Object obj = parse(data);

        if (obj instanceof ResourceListStatus) {
            return (ResourceListStatus) obj;
        } else {
            throw new ResourceCollectionException(ResourceCollectionMessage.CLASS_CAST_FAILED, new Object[] { obj.getClass().getName(),
                    ResourceCollection.class.getName() });
        }
    }

    public static RelationshipListStatus parseRelationshipListStatus(byte[] data) throws ResourceCollectionException {
        Object obj = parse(data);

        if (obj instanceof RelationshipListStatus) {
            return (RelationshipListStatus) obj;
        } else {
            throw new ResourceCollectionException(ResourceCollectionMessage.CLASS_CAST_FAILED, new Object[] { obj.getClass().getName(),
                    ResourceCollection.class.getName() });
        }
    }

    /**
     * A context becomes the root only when no recognized element preceded it, because its start
     * tag also stores it on cachedCollection, which must already exist.
     */
    public static ResourceCollectionContext parseResourceCollectionContext(byte[] data)
            throws ResourceCollectionException {
        Object obj = parse(data);

        if (obj instanceof ResourceCollectionContext) {
            return (ResourceCollectionContext) obj;
        } else {
            throw new ResourceCollectionException(ResourceCollectionMessage.CLASS_CAST_FAILED, new Object[] { obj.getClass().getName(),
                    ResourceCollectionContext.class.getName() });
        }
    }

    public static ResourceCollectionCriteria parseResourceCollectionCriteria(byte[] data)
            throws ResourceCollectionException {
        Object obj = parse(data);

        if (obj instanceof ResourceCollectionCriteria) {
            return (ResourceCollectionCriteria) obj;
        } else {
            throw new ResourceCollectionException(ResourceCollectionMessage.CLASS_CAST_FAILED, new Object[] { obj.getClass().getName(),
                    ResourceCollectionCriteria.class.getName() });
        }
    }

    public static ResourceListCriteria parseResourceListCriteria(byte[] data) throws ResourceCollectionException {
        Object obj = parse(data);

        if (obj instanceof ResourceListCriteria) {
            return (ResourceListCriteria) obj;
        } else {
            throw new ResourceCollectionException(ResourceCollectionMessage.CLASS_CAST_FAILED, new Object[] { obj.getClass().getName(),
                    ResourceListCriteria.class.getName() });
        }
    }

    public static RelationshipListCriteria parseRelationshipListCriteria(byte[] data) throws ResourceCollectionException {
        Object obj = parse(data);

        if (obj instanceof RelationshipListCriteria) {
            return (RelationshipListCriteria) obj;
        } else {
            throw new ResourceCollectionException(ResourceCollectionMessage.CLASS_CAST_FAILED, new Object[] { obj.getClass().getName(),
                    RelationshipListCriteria.class.getName() });
        }
    }

    public static ResourceCollectionContextCriteria parseResourceCollectionContextCriteria(byte[] data)
    throws ResourceCollectionException {
        Object obj = parse(data);

        if (obj instanceof ResourceCollectionContextCriteria) {
            return (ResourceCollectionContextCriteria) obj;
        } else {
            throw new ResourceCollectionException(ResourceCollectionMessage.CLASS_CAST_FAILED, new Object[] { obj.getClass().getName(),
                    ResourceCollectionContextCriteria.class.getName() });
        }
    }

    public static ResourceList parseResourceList(byte[] data) throws ResourceCollectionException {
        Object obj = parse(data);

        if (obj instanceof ResourceList) {
            return (ResourceList) obj;
        } else {
            throw new ResourceCollectionException(ResourceCollectionMessage.CLASS_CAST_FAILED, new Object[] { obj.getClass().getName(),
                    ResourceList.class.getName() });
        }
    }

    public static RelationshipList parseRelationshipList(byte[] data) throws ResourceCollectionException {
        Object obj = parse(data);

        if (obj instanceof RelationshipList) {
            return (RelationshipList) obj;
        } else {
            throw new ResourceCollectionException(ResourceCollectionMessage.CLASS_CAST_FAILED, new Object[] { obj.getClass().getName(),
                    RelationshipList.class.getName() });
        }
    }

    public static ResourceInstance parseResourceInstance(byte[] data) throws ResourceCollectionException {
        Object obj = parse(data);

        if (obj instanceof ResourceInstance) {
            return (ResourceInstance) obj;
        } else {
            throw new ResourceCollectionException(ResourceCollectionMessage.CLASS_CAST_FAILED, new Object[] { obj.getClass().getName(),
                    ResourceInstance.class.getName() });
        }
    }

    public static RelationshipInstance parseRelationshipInstance(byte[] data) throws ResourceCollectionException {
        Object obj = parse(data);

        if (obj instanceof RelationshipInstance) {
            return (RelationshipInstance) obj;
        } else {
            throw new ResourceCollectionException(ResourceCollectionMessage.CLASS_CAST_FAILED, new Object[] { obj.getClass().getName(),
                    RelationshipInstance.class.getName() });
        }
    }

    /**
     * A RelatedData is linked to a parent only when it sits directly under a ResourceInstance. As
     * a root, it simply becomes initialObject.
     */
    public static RelatedData parseRelatedData(byte[] data) throws ResourceCollectionException {
        Object obj = parse(data);

        if (obj instanceof RelatedData) {
            return (RelatedData) obj;
        } else {
            throw new ResourceCollectionException(ResourceCollectionMessage.CLASS_CAST_FAILED, new Object[] { obj.getClass().getName(),
                    RelatedData.class.getName() });
        }
    }

    public static ResourceReference parseResourceReference(byte[] data) throws ResourceCollectionException {
        Object obj = parse(data);

        if (obj instanceof ResourceReference) {
            return (ResourceReference) obj;
        } else {
            throw new ResourceCollectionException(ResourceCollectionMessage.CLASS_CAST_FAILED, new Object[] { obj.getClass().getName(),
                    ResourceReference.class.getName() });
        }
    }

    public static ResourceCollectionException parseResourceCollectionException(byte[] data)
            throws ResourceCollectionException {
        Object obj = parse(data);

        if (obj instanceof ResourceCollectionException) {
            return (ResourceCollectionException) obj;
        } else {
            throw new ResourceCollectionException(ResourceCollectionMessage.CLASS_CAST_FAILED, new Object[] { obj.getClass().getName(),
                    ResourceCollection.class.getName() });
        }
    }

    /**
     * A root Property takes the stand-alone branch of startElement, so it is built with no type
     * lookup.
     */
    public static Property parseProperty(byte[] data) throws ResourceCollectionException {
        Object obj = parse(data);

        if (obj instanceof Property) {
            return (Property) obj;
        } else {
            throw new ResourceCollectionException(ResourceCollectionMessage.CLASS_CAST_FAILED, new Object[] { obj.getClass().getName(),
                    Property.class.getName() });
        }
    }

    public void startDocument() throws SAXException {
        // The stacks are rebuilt per document, but the cached* objects from an earlier document on
        // the same instance are left in place.
        cachedCharacters.setLength(0);
        currentElementStack = new Stack<Long>();
        parseFailureStack = new Stack<String>();
    }

    public void endDocument() throws SAXException {
        // Discards any trailing text after the root element closes.
        cachedCharacters.setLength(0);
    }

    public void startElement(String uri,
            String localName,
            String qName,
            Attributes attributes) throws SAXException {
        // While an earlier failure is being skipped, only the name is recorded. No marker is
        // pushed and no object is built, so endElement can pop names one for one until the failed
        // element's own end tag.
        if (!this.parseFailureStack.isEmpty()) {
            this.parseFailureStack.push(qName);
            return;
        }

        indent++;
        // Clearing here means the Value text starts at its own start tag, not including any
        // whitespace that came before it.
        cachedCharacters.setLength(0);

        try {
            if ("Property".equals(qName)) {
                // create a property and add it to the current item
                final String name = attributes.getValue("name");
                final String displayName = attributes.getValue("displayName");
                final String description = attributes.getValue("description");
                // The declared type string is converted before the owner is known, because every
                // branch below needs it.
                final int type = Property.getTypeFromString(attributes.getValue("type"));

                String resourceType = null;
                // The owner is chosen from the enclosing marker. Under related data and resource
                // instances the property is looked up by the owner's type and may come back null,
                // in which case it is logged and not added. Under a relationship instance, or
                // outside any instance, it is built directly with no lookup, and a config info
                // takes it as its own.
                if (getCurrentElement() == RLDINST) {
                    resourceType = cachedRldInst.getRelatedDataType();
                    // The related data's type is used as the resource type for the metadata
                    // lookup, and validate is passed through.
                    cachedProperty = Property.createProperty(name, resourceType, type, validate);

                    if (null != cachedProperty) {
                        cachedProperty.displayName = displayName;
                        cachedProperty.description = description;

                        if (cachedProperty.getType() != type && log.isErrorEnabled()) {
                            log.error("The type of property " + cachedRldInst.getRelatedDataType() + " . " + name + " is defined as "
                                    + cachedProperty.getTypeString() + " not " + attributes.getValue("type"));
                            log.error("Skipping " + name + " under " + cachedRldInst.getRelatedDataType());
                        }

                        cachedRldInst.addProperty(cachedProperty);
                    }

                } else if (getCurrentElement() == RSCINST) {
                    resourceType = cachedRscInst.getResourceType();
                    // Same lookup as for related data, but using the resource instance's type.
                    cachedProperty = Property.createProperty(name, resourceType, type, validate);

                    if (null != cachedProperty) {
                        cachedProperty.displayName = displayName;
                        cachedProperty.description = description;

                        cachedRscInst.addProperty(cachedProperty);
                    }

                } else if (getCurrentElement() == RELINST) {
                    // Relationship properties skip the lookup: no resource type, and validation
                    // off.
                    cachedProperty = new Property(name, null, type, false);
                    cachedProperty.displayName = displayName;
                    cachedProperty.description = description;

                    cachedRelInst.addProperty(cachedProperty);
                } else {
                    // Outside any instance the property stands alone, as when it is the root.
                    cachedProperty = new Property(name, null, type, false);
                    // A config info keeps the property directly. Under any other marker the
                    // property stays unattached unless it is the root.
                    if (getCurrentElement() == CONFIG) {
                        cachedConfigInfo.addProperty(cachedProperty);
                    }
                }

                // For the stand-alone and config branches, this is the only place displayName and
                // description are set. A null result from a lookup branch is logged instead.
                if (null != cachedProperty) {
                    cachedProperty.displayName = displayName;
                    cachedProperty.description = description;
                } else {
                    log.error("Property " + name + " under resoure " + resourceType + " is not valid property");
                }

                currentObj = cachedProperty;
                // PROPERTY is pushed even when cachedProperty is null, so the Property end tag
                // still finds its marker and the stack stays balanced.
                setCurrentElement(PROPERTY);

            } else if ("Value".equals(qName)) {
                // Value Tag under Property
                String isNullS = attributes.getValue("isNull");
                // Only "true" in any letter case counts. A missing attribute or any other value
                // means the text will be stored.
                cachedValueIsNull = (isNullS != null && isNullS.equalsIgnoreCase("true")) ? true : false;
                // currentObj is left alone, so a Value never becomes initialObject.
                setCurrentElement(VALUE);
            } else if ("qualifierMap".equals(qName)) {
                // No marker is pushed for qualifierMap, and endElement has no branch for it, so
                // the marker stack stays balanced.
                String key = attributes.getValue("qualifierKey");
                String value = attributes.getValue("qualifierVal");

                // A qualifier is recorded only when it sits directly in a Property that was built.
                // Elsewhere its attributes are ignored.
                if (getCurrentElement() == PROPERTY) {
                    if (null != cachedProperty) {
                        cachedProperty.addQualifierMap(key, value);
                    }
                }

            } else if (ResourceInstance.TAG.equals(qName)) {
                final String guid = attributes.getValue(ResourceInstance.ATTR_ID);
                final String name = attributes.getValue(ResourceInstance.ATTR_NAME);
                final String type = attributes.getValue(ResourceInstance.ATTR_TYPE);
                final String exist = attributes.getValue(ResourceInstance.ATTR_EXIST);

                // Without an exist attribute, the three-argument constructor is used. With one,
                // only "true" in any case sets exists, and every other value sets false.
                if (exist == null) {
                    cachedRscInst = new ResourceInstance(name, guid, type);
                } else {
                    cachedRscInst = new ResourceInstance(name, guid, type, exist.equalsIgnoreCase("true"));
                }

                if (getCurrentElement() == CONTEXT) { // still in the context?
                    cachedContext.addResourceInstance(cachedRscInst);
                } else if (getCurrentElement() == RSCLIST) { // still in a list
                    // The comparison ignores case, so "Host" matches "host". A mismatch is logged,
                    // but the instance is still added on the next line.
                    if (!cachedRscList.getResourceType().equalsIgnoreCase(cachedRscInst.getResourceType())) {
                        log.error("ResourceInstance " + cachedRscInst.getResourceType()
                                + " is NOT consistant with its parent ResourceList "
                                + cachedRscList.getResourceType());
                    }
                    // The instance is added through the collection together with its list, so a
                    // ResourceCollection must have been opened earlier.
                    cachedCollection.addResourceInstance(cachedRscList, cachedRscInst);
                }

                currentObj = cachedRscInst;
                setCurrentElement(RSCINST);

            } else if (RelationshipInstance.TAG.equals(qName)) {
                final String id = attributes.getValue(RelationshipInstance.ATTR_ID);
                final String type = attributes.getValue(RelationshipInstance.ATTR_TYPE);
                final String exist = attributes.getValue(RelationshipInstance.ATTR_EXIST);

                // A relationship instance is not linked here. It joins the enclosing
                // RelationshipList only at its end tag, after its references have been read.
                if (exist == null) {
                    cachedRelInst = new RelationshipInstance(id, type);
                } else {
                    cachedRelInst = new RelationshipInstance(id, type, exist.equalsIgnoreCase("true"));
                }

                currentObj = cachedRelInst;
                setCurrentElement(RELINST);

            } else if (RelatedData.TAG.equals(qName)) {
                final String type = attributes.getValue(RelatedData.ATTR_TYPE);

                // Only the ResourceInstance parent is supported. Under any other marker, the
                // related data is built but stays unlinked unless it is the root.
                cachedRldInst = new RelatedData(type);
                if (getCurrentElement() == RSCINST) {
                    cachedRscInst.addRelatedData(cachedRldInst);
                }

                currentObj = cachedRldInst;
                setCurrentElement(RLDINST);

            } else if (ResourceReference.TAG.equals(qName)) {
                String guid = attributes.getValue(ResourceReference.ATTR_ID);
                String name = attributes.getValue(ResourceReference.ATTR_NAME);
                String type = attributes.getValue(ResourceReference.ATTR_TYPE);
                String oid = attributes.getValue(ResourceReference.ATTR_OID);
                String rscProperty = attributes.getValue(ResourceReference.ATTR_PROPERTY);

                // The constructor takes name before guid, while the attributes are read in the
                // order id, name.
                cachedRscRef = new ResourceReference(name, guid, type);

                if (oid != null) {
                    // Long.valueOf throws NumberFormatException on non-numeric text. The catch at
                    // the end of this method turns that into either a skip or an aborted parse.
                    cachedRscRef.setInternalId(Long.valueOf(oid));
                }

                if (rscProperty != null) {
                    // The list is split on bare commas without trimming, and the HashSet drops
                    // duplicates: "a,b,a" gives the set {a, b}, while "a, b" keeps " b" with its
                    // space.
                    String[] rscProps = rscProperty.split(",");
                    Set<String> propsSet = new HashSet<String>(Arrays.asList(rscProps));
                    cachedRscRef.setResourceProperties(propsSet);
                }

                // The first ResourceReference directly inside a RelationshipInstance becomes its
                // source, and any later one its target.
                if (getCurrentElement() == RELINST) {
                    // With three references in one instance, the third replaces the target set by
                    // the second.
                    if (cachedRelInst.getSourceReference() == null) {
                        cachedRelInst.setSourceReference(cachedRscRef);
                    } else {
                        cachedRelInst.setTargetReference(cachedRscRef);
                    }
                }

                currentObj = cachedRscRef;
                setCurrentElement(RSCREF);

            } else if ("ManageabilityReference".equals(qName)) {
                final String type = attributes.getValue("referenceType");

                cachedMgblRef = new ManageabilityReference(type);
                // Inside a ResourceReference, the manageability reference goes to that reference;
                // otherwise it goes to the latest resource instance. Its text is filled in at the
                // end tag.
                if (getCurrentElement() == RSCREF) {
                    cachedRscRef.addMr(cachedMgblRef);
                } else {
                    cachedRscInst.addMr(cachedMgblRef);
                }

                currentObj = cachedMgblRef;
                setCurrentElement(MGBLREF);

            } else if (ResourceList.TAG.equals(qName)) {
                final String type = attributes.getValue(ResourceList.ATTR_TYPE);

                // An unknown type is only logged; the list is still created and added.
                if (!USMiMetadataService.isResourceType(type)) {
                    log.error("Resource type " + type + " is not valid..");
                }

                cachedRscList = new ResourceList(type);
                // This needs an earlier ResourceCollection. If cachedCollection is null, the call
                // throws and goes to the failure handling at the end of this method.
                cachedCollection.addResourceList(cachedRscList);

                currentObj = cachedRscList;
                setCurrentElement(RSCLIST);

            } else if (RelationshipList.TAG.equals(qName)) {
                final String type = attributes.getValue(RelationshipList.ATTR_TYPE);
                final String srcType = attributes.getValue(RelationshipList.ATTR_SRC_TYPE);
                final String tgtType = attributes.getValue(RelationshipList.ATTR_TGT_TYPE);

                cachedRelList = new RelationshipList(type, srcType, tgtType);
                // Like resource lists, relationship lists attach to the latest collection whatever
                // marker is on top.
                cachedCollection.addRelationshipList(cachedRelList);

                currentObj = cachedRelList;
                setCurrentElement(RELLIST);

            } else if (ResourceListCriteria.TAG.equals(qName)) {
                final String rscId = attributes.getValue(ResourceListCriteria.ATTR_ID);
                final String rscType = attributes.getValue(ResourceListCriteria.ATTR_TYPE);
                final String qryType = attributes.getValue(ResourceListCriteria.ATTR_QRY_TYPE);
                final String qryStr = attributes.getValue(ResourceListCriteria.ATTR_QRY_STR);
                final String excNonDsp = attributes.getValue(ResourceListCriteria.ATTR_EXC_NON_DSP);
                final String maxSize = attributes.getValue(ResourceListCriteria.ATTR_MAX_SIZE);
                final String lastRetrieved = attributes.getValue(ResourceListCriteria.ATTR_DATE);

                // Optional attributes are applied only when present, so the constructor's own
                // defaults hold for absent ones.
                cachedRscListCrit = new ResourceListCriteria(rscId, rscType, qryType, qryStr);

                if (null != excNonDsp) {
                    // Boolean.valueOf yields true only for "true" in any case. For example, "yes"
                    // sets false.
                    cachedRscListCrit.setExcludeNonDisplayable(Boolean.valueOf(excNonDsp).booleanValue());
                }

                if (maxSize != null) {
                    // Integer.valueOf throws on non-numeric text, for instance "10k", and the
                    // whole element then goes to the failure handling.
                    cachedRscListCrit.setMaxSize(Integer.valueOf(maxSize));
                }

                if (lastRetrieved != null) {
                    cachedRscListCrit.setLastRetrieveDate(Property.parseDate(lastRetrieved));
                }

                // The criteria join a context criteria or a collection criteria. Under any other
                // parent they stay unlinked unless they are the root.
                if (getCurrentElement() == CTXCRIT) {
                    cachedContextCriteria.addResourceLC(cachedRscListCrit);
                } else if (getCurrentElement() == CRITERIA) {
                    cachedCriteria.addResourceLC(cachedRscListCrit);
                }

                currentObj = cachedRscListCrit;
                setCurrentElement(RSCLCRIT);

            } else if (RelationshipListCriteria.TAG.equals(qName)) {
                final String relType = attributes.getValue(RelationshipListCriteria.ATTR_TYPE);
                final String srcType = attributes.getValue(RelationshipListCriteria.ATTR_SRC_TYPE);
                final String tgtType = attributes.getValue(RelationshipListCriteria.ATTR_TGT_TYPE);
                final String qryType = attributes.getValue(RelationshipListCriteria.ATTR_QRY_TYPE);
                final String qryStr = attributes.getValue(RelationshipListCriteria.ATTR_QRY_STR);
                final String excNonDsp = attributes.getValue(RelationshipListCriteria.ATTR_EXC_NON_DSP);
                final String maxSize = attributes.getValue(RelationshipListCriteria.ATTR_MAX_SIZE);
                final String lastRetrieved = attributes.getValue(RelationshipListCriteria.ATTR_DATE);

                cachedRelListCrit = new RelationshipListCriteria(relType, srcType, tgtType, qryType, qryStr);

                if (null != excNonDsp) {
                    cachedRelListCrit.setExcludeNonDisplayable(Boolean.valueOf(excNonDsp).booleanValue());
                }

                if (maxSize != null) {
                    cachedRelListCrit.setMaxSize(Integer.valueOf(maxSize));
                }

                if (lastRetrieved != null) {
                    cachedRelListCrit.setLastRetrieveDate(Property.parseDate(lastRetrieved));
                }

                // Unlike resource list criteria, these attach only directly under a collection
                // criteria, not under a context criteria.
                if (getCurrentElement() == CRITERIA) {
                    cachedCriteria.addRelationshipLC(cachedRelListCrit);
                }

                currentObj = cachedRelListCrit;
                setCurrentElement(RELLCRIT);

            } else if (ResourceCollectionContextCriteria.TAG.equals(qName)) {
                cachedContextCriteria = new ResourceCollectionContextCriteria();
                // The context criteria are always set on the latest collection criteria,
                // regardless of the marker on top, so such a criteria must have been opened first.
                cachedCriteria.setResourceCCCs(cachedContextCriteria);

                currentObj = cachedContextCriteria;
                setCurrentElement(CTXCRIT);

            } else if (ResourceFilter.TAG.equals(qName)) {
                final String oid = attributes.getValue(ResourceFilter.ATTR_OID);
                final String rscId = attributes.getValue(ResourceFilter.ATTR_ID);
                final String rscType = attributes.getValue(ResourceFilter.ATTR_TYPE);
                final String filtType = attributes.getValue(ResourceFilter.ATTR_FILTER_TYPE);
                final String filtStr = attributes.getValue(ResourceFilter.ATTR_FILTER_STR);

                // Types, ids and internal ids are passed as null here and set afterward from their
                // comma lists.
                ResourceFilter filter = new ResourceFilter(null, null, filtType, filtStr);

                if (rscType != null) {
                    // Type lists are split without a length check: "A,B" gives two types, and an
                    // empty attribute gives one empty string.
                    filter.setResourceTypes(rscType.split(","));
                }

                // Ids are set only when the attribute is present and non-empty, so an empty
                // attribute leaves them unset.
                if (rscId != null && rscId.length() > 0) {
                    filter.setResourceIds(rscId.split(","));
                }

                // Every part must parse as a long: "12,34" gives {12, 34}, while "12,,34" throws
                // on the empty part.
                if (oid != null && oid.length() > 0) {
                    String[] soids = oid.split(",");
                    Long[] oids = new Long[soids.length];
                    for (int i = 0; i < oids.length; i++) {
                        oids[i] = Long.valueOf(soids[i]);
                    }

                    filter.setInternalIDs(oids);
                }

                // With no scopingRole and directionality enforced, the first child filter becomes
                // the source and any later one the target. Without enforcement, every child goes
                // to the target. A role of "source" or "target" in any case picks that slot, and
                // any other role attaches the filter nowhere.
                if (getCurrentElement() == RELFILT) {
                    if (cachedRelFilterScopingRole == null) {
                        if (cachedRelFilter.isEnforceDirectionality()) {
                            if (cachedRelFilter.getSourceFilter() == null) {
                                cachedRelFilter.setSourceFilter(filter);
                            } else {
                                cachedRelFilter.setTargetFilter(filter);
                            }
                        } else {
                            cachedRelFilter.setTargetFilter(filter);
                        }
                    } else {
                        if (cachedRelFilterScopingRole.equalsIgnoreCase("source")) {
                            cachedRelFilter.setSourceFilter(filter);
                        } else if (cachedRelFilterScopingRole.equalsIgnoreCase("target")) {
                            cachedRelFilter.setTargetFilter(filter);
                        }
                    }
                } else if (getCurrentElement() == RSCFILTC) {
                    // Inside a clause the filter joins the clause; directly under another filter
                    // it joins that filter; under list criteria it joins those criteria.
                    cachedRscFiltClause.addResourceFilter(filter);
                } else if (getCurrentElement() == RSCFILT) {
                    cachedRscFilter.addResourceFilter(filter);
                } else if (getCurrentElement() == RSCLCRIT) {
                    cachedRscListCrit.addResourceFilter(filter);
                }

                // Becoming the cached filter lets nested clauses and filters attach to it. The
                // push below lets its end tag bring the outer filter back.
                cachedRscFilter = filter;

                rscFilters.push(cachedRscFilter);

                currentObj = cachedRscFilter;
                setCurrentElement(RSCFILT);

            } else if (ResourceFilterClause.TAG.equals(qName)) {
                final String clsType = attributes.getValue(ResourceFilterClause.ATTR_TYPE);

                // A clause nests either in another clause or directly in a resource filter.
                // Elsewhere it is built but not linked.
                ResourceFilterClause clause = new ResourceFilterClause(clsType);

                if (getCurrentElement() == RSCFILTC) {
                    cachedRscFiltClause.addClause(clause);
                } else if (getCurrentElement() == RSCFILT) {
                    cachedRscFilter.addResourceFilterClause(clause);
                }

                cachedRscFiltClause = clause;

                rscFiltClauses.push(cachedRscFiltClause);

                currentObj = cachedRscFiltClause;
                setCurrentElement(RSCFILTC);

            } else if (RelationshipFilter.TAG.equals(qName)) {
                final String relType = attributes.getValue(RelationshipFilter.ATTR_TYPE);
                final String relID = attributes.getValue(RelationshipFilter.ATTR_RELID);
                final String relOID = attributes.getValue(RelationshipFilter.ATTR_RELOID);
                final String queryType = attributes.getValue(RelationshipFilter.ATTR_QUERY_TYPE);
                final String queryString = attributes.getValue(RelationshipFilter.ATTR_QUERY_STRING);
                final String existsValue = attributes.getValue(RelationshipFilter.ATTR_EXISTS);
                // A missing exists attribute means true, while a missing lightweight attribute
                // means false.
                final Boolean exists = existsValue == null ? Boolean.TRUE : Boolean.valueOf(existsValue);
                final String lightweightValue = attributes.getValue(RelationshipFilter.ATTR_LIGHTWEIGHT);
                final Boolean lightweight = lightweightValue == null ? Boolean.FALSE : Boolean.valueOf(lightweightValue);
                // Boolean.valueOf(null) is false, so directionality is enforced only when the
                // attribute says "true".
                final Boolean enforceDirectionality = Boolean.valueOf(attributes.getValue(RelationshipFilter.ATTR_ENFORCE_DIRECTIONALITY));
                // Stored in a field so that child ResourceFilters can read the role while this
                // filter is open.
                cachedRelFilterScopingRole = attributes.getValue("scopingRole");

                cachedRelFilter = new RelationshipFilter(relType, queryType, queryString);
                cachedRelFilter.setRelationshipID(relID);
                cachedRelFilter.setExists(exists);
                cachedRelFilter.setLightweight(lightweight);
                cachedRelFilter.setEnforceDirectionality(enforceDirectionality);
                cachedRelFilter.setScopingRole(cachedRelFilterScopingRole);

                if (relID != null && relID.length() > 0) {
                    // The raw id string is kept as a whole above, and here it is also split into
                    // the id array: "r1,r2" gives two ids.
                    cachedRelFilter.setRelationshipIds(relID.split(","));
                }

                if (relOID != null && relOID.length() > 0) {
                    String[] soids = relOID.split(",");
                    Long[] oids = new Long[soids.length];
                    for (int i = 0; i < oids.length; i++) {
                        oids[i] = Long.valueOf(soids[i]);
                    }

                    cachedRelFilter.setInternalIDs(oids);
                }

                // A relationship filter joins an enclosing relationship clause or relationship
                // list criteria. Elsewhere it is left unlinked.
                if (getCurrentElement() == RELFILTC) {
                    cachedRelFiltClause.addRelationshipFilter(cachedRelFilter);
                } else if (getCurrentElement() == RELLCRIT) {
                    cachedRelListCrit.addRelationshipFilter(cachedRelFilter);
                }

                // No cachedRelFilter assignment is needed here since it was set above. The push
                // records this filter so its end tag can restore the outer one.
                relFilters.push(cachedRelFilter);

                currentObj = cachedRelFilter;
                setCurrentElement(RELFILT);

            } else if (RelationshipFilterClause.TAG.equals(qName)) {
                final String clsType = attributes.getValue(RelationshipFilterClause.ATTR_TYPE);

                RelationshipFilterClause clause = new RelationshipFilterClause(clsType);

                // A relationship clause nests in another relationship clause or directly in a
                // resource filter.
                if (getCurrentElement() == RELFILTC) {
                    cachedRelFiltClause.addRfc(clause);
                } else if (getCurrentElement() == RSCFILT) {
                    cachedRscFilter.addRelationshipFilterClause(clause);
                }

                cachedRelFiltClause = clause;

                relFiltClauses.push(cachedRelFiltClause);

                currentObj = cachedRelFiltClause;
                setCurrentElement(RELFILTC);

            } else if (RelatedDataCriteria.TAG.equals(qName)) {
                final String rldType = attributes.getValue(RelatedDataCriteria.ATTR_TYPE);
                final String qryType = attributes.getValue(RelatedDataCriteria.ATTR_QRY_TYPE);
                final String qryStr = attributes.getValue(RelatedDataCriteria.ATTR_QRY_STR);

                RelatedDataCriteria criteria = new RelatedDataCriteria(rldType, qryType, qryStr);
                // Always added to the latest resource list criteria, whatever the marker, so such
                // criteria must have been opened before.
                cachedRscListCrit.addRdc(criteria);

                currentObj = criteria;
                setCurrentElement(RLDCRIT);

            } else if (ResourceCollection.TAG.equals(qName)) {
                final String id = attributes.getValue(ResourceCollection.ATTR_ID);
                final String name = attributes.getValue(ResourceCollection.ATTR_NAME);
                final String time = attributes.getValue(ResourceCollection.ATTR_TIME);

                // Kept for the criteria branch below, which may set a schema version from it.
                cachedSchema = attributes.getValue("xmlns");
                // Property.parseDate converts the time attribute into the collection's timestamp.
                cachedCollection = new ResourceCollection(Property.parseDate(time), name, id);

                currentObj = cachedCollection;
                setCurrentElement(RSCCOLL);

            } else if (ResourceCollectionContext.TAG.equals(qName)) {
                // The context is both cached and set on the latest collection, so
                // ResourceInstances that follow attach to it.
                cachedCollection.setRcContext(cachedContext = new ResourceCollectionContext());

                currentObj = cachedContext;
                setCurrentElement(CONTEXT);

            } else if (ResourceCollectionCriteria.TAG.equals(qName)) {
                final String id = attributes.getValue(ResourceCollectionCriteria.ATTR_ID);
                final String name = attributes.getValue(ResourceCollectionCriteria.ATTR_NAME);
                final String age = attributes.getValue(ResourceCollectionCriteria.ATTR_AGE);
                final String date = attributes.getValue(ResourceCollectionCriteria.ATTR_DATE);
                final String buildDepth = attributes.getValue(ResourceCollectionCriteria.ATTR_BUILDDEPTH);
                final String excNonDsp = attributes.getValue(ResourceCollectionCriteria.ATTR_EXC_NON_DSP);
                final String maximumDepth = attributes.getValue(ResourceCollectionCriteria.ATTR_MAXDEPTH);
                final String folderThreshold = attributes.getValue(ResourceCollectionCriteria.ATTR_FOLDERTHRESHOLD);

                // age is optional. When present, Long.parseLong must accept it, or the element
                // fails.
                if (age == null) {
                    cachedCriteria = new ResourceCollectionCriteria(name, id, Property.parseDate(date));
                } else {
                    cachedCriteria = new ResourceCollectionCriteria(name, id, Long.valueOf(Long.parseLong(age)), Property.parseDate(date));
                }

                if (buildDepth != null) {
                    cachedCriteria.setBuildDepth(Integer.valueOf(buildDepth));
                }

                if (excNonDsp != null) {
                    cachedCriteria.setExcludeNonDisplayable(Boolean.valueOf(excNonDsp));
                }

                if (maximumDepth != null) {
                    cachedCriteria.setMaximumDepth(Integer.valueOf(maximumDepth));
                }

                if (folderThreshold != null) {
                    cachedCriteria.setFolderThreshold(Integer.valueOf(folderThreshold));
                }

                // indexOf must be greater than 0, so "v1.0" has to appear after the first
                // character. For example, "abc/v1.0" gives index 4 and sets "1.0", while a value
                // that starts with "v1.0" gives 0 and does not.
                if (cachedSchema != null && cachedSchema.indexOf("v1.0") > 0) {
                    cachedCriteria.setSchemaVersion("1.0");
                }

                // Criteria go into a collection or a scope. Elsewhere they stay free-standing
                // unless they are the root.
                if (getCurrentElement() == RSCCOLL) {
                    cachedCollection.setRcCriteria(cachedCriteria);
                } else if (getCurrentElement() == SCOPE) {
                    cachedScope.setResourceCollectionCriteria(cachedCriteria);
                }

                currentObj = cachedCriteria;
                setCurrentElement(CRITERIA);

            } else if (ResourceCollectionScope.TAG.equals(qName)) {
                // A scope is never linked to a parent. It only serves as the parent for criteria,
                // config info and target.
                cachedScope = new ResourceCollectionScope();

                currentObj = cachedScope;
                setCurrentElement(SCOPE);

            } else if (ResourceCollectionConfigInfo.TAG.equals(qName)) {
                cachedConfigInfo = new ResourceCollectionConfigInfo();

                // Outside a scope, the config info is still cached, so Property children still
                // attach to it.
                if (getCurrentElement() == SCOPE) {
                    cachedScope.setResourceCollectionConfigInfo(cachedConfigInfo);
                } 

                currentObj = cachedConfigInfo;
                setCurrentElement(CONFIG);

            } else if (ResourceCollectionTarget.TAG.equals(qName)) {
                final String id = attributes.getValue(ResourceCollectionTarget.ATTR_ID);
                final String name = attributes.getValue(ResourceCollectionTarget.ATTR_NAME);

                cachedTarget = new ResourceCollectionTarget(name, id);
                // Outside a scope, a target is built but not linked.
                if (getCurrentElement() == SCOPE) {
                    cachedScope.setResourceCollectionTarget(cachedTarget);
                }

                currentObj = cachedTarget;
                setCurrentElement(TARGET);

            } else if (ResourceCollectionStatus.TAG.equals(qName)) {
                // Integer.parseInt throws on a missing or non-numeric status or percent, so both
                // attributes are required.
                final int status = Integer.parseInt(attributes.getValue(ResourceCollectionStatus.ATTR_STATUS));
                final int percent = Integer.parseInt(attributes.getValue(ResourceCollectionStatus.ATTR_PERCENT));
                final String contextFailedDetails = attributes.getValue(ResourceCollectionStatus.ATTR_CONTEXT);
                final String date = attributes.getValue(ResourceCollectionStatus.ATTR_DATE);
                final String name = attributes.getValue(ResourceCollectionStatus.ATTR_NAME);
                final String messageKey = attributes.getValue(ResourceCollectionStatus.ATTR_MESSAGEKEYS);
                final String message = attributes.getValue(ResourceCollectionStatus.ATTR_MESSAGES);
                ResourceCollectionStatus newStatus = new ResourceCollectionStatus(status, percent, Property
                        .parseDate(date));

                if (contextFailedDetails != null) {
                    newStatus.setContextFailedDetails(contextFailedDetails);
                }

                if (name != null) {
                    newStatus.setName(name);
                }

                if (messageKey != null && messageKey.length() > 0) {
                    // Split on every comma: "k1,k2" gives two keys. Messages are split the same
                    // way, so a single message that contains a comma turns into two parts.
                    String[] messageKeys = messageKey.split(",");
                    newStatus.setMessageKeys(messageKeys);
                }

                if (message != null && message.length() > 0) {
                    String[] messages = message.split(",");
                    newStatus.setMessage(messages);
                }

                // The enclosing marker picks both the cache slot and the marker pushed. That
                // marker is what endElement later uses to tell which depth of status is closing.
                if (getCurrentElement() == EXCEPTION) {
                    // if you are in collection exception tag
                    cachedStatus4 = newStatus;
                    cachedException.setStatus(cachedStatus4);
                    currentObj = cachedStatus4;
                    setCurrentElement(STATUS4);
                } else if (getCurrentElement() == STATUSSET2) {
                    // if you are in collection status set2
                    cachedStatus3 = newStatus;
                    cachedStatusSet2.addRcs(cachedStatus3);
                    currentObj = cachedStatus3;
                    setCurrentElement(STATUS3);
                } else if (getCurrentElement() == STATUSSET1) {
                    // if you are in collection status set1
                    cachedStatus2 = newStatus;
                    cachedStatusSet1.addRcs(cachedStatus2);
                    currentObj = cachedStatus2;
                    setCurrentElement(STATUS2);
                } else if (getCurrentElement() == RSCCOLL) {
                    cachedStatus1 = newStatus;
                    cachedCollection.setRcStatus(cachedStatus1);
                    currentObj = cachedStatus1;
                    setCurrentElement(STATUS1);
                } else {
                    cachedStatus1 = newStatus;
                    currentObj = cachedStatus1;
                    setCurrentElement(STATUS1);
                }

            } else if (ResourceCollectionStatusSet.TAG.equals(qName)) {
                final String name = attributes.getValue(ResourceCollectionStatusSet.ATTR_NAME);
                ResourceCollectionStatusSet newStatusSet = null;

                // Without a name attribute, the no-argument constructor is used.
                if (name == null) {
                    newStatusSet = new ResourceCollectionStatusSet();
                } else {
                    newStatusSet = new ResourceCollectionStatusSet(name);
                }

                // Under any other parent nothing is pushed and currentObj is unchanged. The end
                // tag then matches neither status-set branch, so the marker stack stays balanced.
                if (getCurrentElement() == STATUS2) {// if in status2
                    cachedStatusSet2 = newStatusSet;
                    cachedStatus2.setRcss(cachedStatusSet2);
                    currentObj = cachedStatusSet2;
                    setCurrentElement(STATUSSET2);
                } else if (getCurrentElement() == STATUS1) {// if in STATUS1 (collection status)
                    cachedStatusSet1 = newStatusSet;
                    cachedStatus1.setRcss(cachedStatusSet1);
                    currentObj = cachedStatusSet1;
                    setCurrentElement(STATUSSET1);
                }

            } else if (ResourceListStatus.TAG.equals(qName)) {
                final String resourceType = attributes.getValue(ResourceListStatus.ATTR_TYPE);
                // Status and completion count are parsed with Integer.parseInt, so both attributes
                // are required.
                final int status = Integer.parseInt(attributes.getValue(ResourceListStatus.ATTR_STATUS));
                final int complete = Integer.parseInt(attributes.getValue(ResourceListStatus.ATTR_COMPLETE));
                final String details = attributes.getValue(ResourceListStatus.ATTR_DETAILS);
                final String date = attributes.getValue(ResourceListStatus.ATTR_DATE);

                if (details == null) {
                    cachedResourceListStatus = new ResourceListStatus(resourceType, status, complete, Property
                            .parseDate(date));
                } else {
                    cachedResourceListStatus = new ResourceListStatus(resourceType, status, complete, details,
                            Property.parseDate(date));
                }

                // The list status attaches to the innermost open status, checked from STATUS3
                // outward.
                if (getCurrentElement() == STATUS3) {
                    cachedStatus3.addResourceListStatus(cachedResourceListStatus);
                } else if (getCurrentElement() == STATUS2) {
                    cachedStatus2.addResourceListStatus(cachedResourceListStatus);
                } else if (getCurrentElement() == STATUS1) {
                    cachedStatus1.addResourceListStatus(cachedResourceListStatus);
                }

                currentObj = cachedResourceListStatus;
                setCurrentElement(STATUSRSC);

            } else if (RelationshipListStatus.TAG.equals(qName)) {
                final String relationshipType = attributes.getValue(RelationshipListStatus.ATTR_TYPE);
                final String source = attributes.getValue(RelationshipListStatus.ATTR_SOURCE);
                final String target = attributes.getValue(RelationshipListStatus.ATTR_TARGET);
                // Both numeric attributes are required here too; a missing one throws and goes to
                // the failure handling.
                final int status = Integer.parseInt(attributes.getValue(RelationshipListStatus.ATTR_STATUS));
                final int complete = Integer.parseInt(attributes.getValue(RelationshipListStatus.ATTR_COMPLETE));
                final String details = attributes.getValue(RelationshipListStatus.ATTR_DETAILS);
                final String date = attributes.getValue(RelationshipListStatus.ATTR_DATE);

                if (details == null) {
                    cachedRelationshipListStatus = new RelationshipListStatus(relationshipType, source, target, status,
                            complete, Property.parseDate(date));
                } else {
                    cachedRelationshipListStatus = new RelationshipListStatus(relationshipType, source, target, status,
                            complete, details, Property.parseDate(date));
                }

                // Attached to the innermost open status, like resource list statuses.
                if (getCurrentElement() == STATUS3) {
                    cachedStatus3.addRelationshipListStatus(cachedRelationshipListStatus);
                } else if (getCurrentElement() == STATUS2) {
                    cachedStatus2.addRelationshipListStatus(cachedRelationshipListStatus);
                } else if (getCurrentElement() == STATUS1) {
                    cachedStatus1.addRelationshipListStatus(cachedRelationshipListStatus);
                }

                currentObj = cachedRelationshipListStatus;
                setCurrentElement(STATUSREL);

            } else if (ResourceCollectionException.TAG.equals(qName)) {
                // Without a message attribute, the exception is built with the GENERIC_FAILED
                // message.
                final String message = attributes.getValue(ResourceCollectionException.ATTR_MESSAGE);

                if (message == null) {
                    cachedException = new ResourceCollectionException(ResourceCollectionMessage.GENERIC_FAILED);
                } else {
                    cachedException = new ResourceCollectionException(message);
                }

                currentObj = cachedException;
                setCurrentElement(EXCEPTION);

            }

            // Only the first non-null object is kept, so in nested XML the outermost recognized
            // element is the result.
            if (initialObject == null) {
                initialObject = currentObj;
            }
        } catch (Exception m) {
            // A listener that returns true turns the failure into a skip. The element's name goes
            // on parseFailureStack, and it and everything nested in it are ignored until its end
            // tag. With no listener, or one that returns false, the whole parse aborts with a
            // SAXException.
            if (this.listener == null || !this.listener.handleFailure(qName, m, attributes)) {
                throw new SAXException(m);
            }
            // The failed element's own name is pushed first, so its matching end tag is the last
            // one popped before normal parsing resumes.
            this.parseFailureStack.push(qName);
        }
    }

    public void endElement(String uri, String localName, String qName) throws SAXException {
        indent--;

        // While skipping, each end tag pops one name. A name that does not match is logged as
        // fatal, but the skip still goes on.
        if (!this.parseFailureStack.isEmpty()) {
            Object poppedQName = this.parseFailureStack.pop();
            if (!qName.equals(poppedQName)) {
                String msg = "The last failure element was expect to be: " + qName + " but was set to: " + poppedQName;
                log.fatal("popParseFailureStack" + msg);
            }
            return;
        }

        try {
            if ("Property".equals(qName)) {
                removeCurrentElement(PROPERTY);
            } else if ("Value".equals(qName)) {
                // The text covers everything from the Value start tag, including ignorable
                // whitespace. For example, <Value isNull="true">x</Value> leaves the property
                // value untouched.
                if (!cachedValueIsNull && null != cachedProperty) {
                    cachedProperty.setValue(cachedCharacters.toString());
                }

                cachedValueIsNull = false;
                removeCurrentElement(VALUE);
            } else if (ResourceInstance.TAG.equals(qName)) {
                removeCurrentElement(RSCINST);
            } else if (RelationshipInstance.TAG.equals(qName)) {
                removeCurrentElement(RELINST);

                // After RELINST is popped, RELLIST on top means the instance sat directly in a
                // list. Only then is it added, now that its source and target references are set.
                if (getCurrentElement() == RELLIST) {
                    if (null != cachedRelInst && null != cachedRelList) {
                        cachedRelList.addRelationshipInst(cachedRelInst);
                    }
                }
            } else if (RelatedData.TAG.equals(qName)) {
                removeCurrentElement(RLDINST);
            } else if (ResourceReference.TAG.equals(qName)) {
                removeCurrentElement(RSCREF);
            } else if ("ManageabilityReference".equals(qName)) {
                // Text is cleared at every tag, so this is the text after the last start or end
                // tag inside the reference.
                cachedMgblRef.setReferenceString(cachedCharacters.toString());
                removeCurrentElement(MGBLREF);
            } else if (ResourceList.TAG.equals(qName)) {
                removeCurrentElement(RSCLIST);
            } else if (RelationshipList.TAG.equals(qName)) {
                removeCurrentElement(RELLIST);
            } else if (ResourceCollection.TAG.equals(qName)) {
                removeCurrentElement(RSCCOLL);
            } else if (ResourceCollectionContext.TAG.equals(qName)) {
                removeCurrentElement(CONTEXT);
            } else if (ResourceCollectionCriteria.TAG.equals(qName)) {
                removeCurrentElement(CRITERIA);
            } else if (ResourceListCriteria.TAG.equals(qName)) {
                removeCurrentElement(RSCLCRIT);
            } else if (RelationshipListCriteria.TAG.equals(qName)) {
                removeCurrentElement(RELLCRIT);
            } else if (ResourceCollectionContextCriteria.TAG.equals(qName)) {
                removeCurrentElement(CTXCRIT);
            } else if (RelatedDataCriteria.TAG.equals(qName)) {
                removeCurrentElement(RLDCRIT);
            } else if (ResourceFilter.TAG.equals(qName)) {
                // Pop the closing filter and expose the enclosing one. For example, with filter A
                // holding a clause that holds filter B, closing B makes A the cached filter again.
                cachedRscFilter = null;
                if (!rscFilters.isEmpty()) {
                    if (rscFilters.pop() != null) { // Remove current
                        if (!rscFilters.isEmpty()) {
                            cachedRscFilter = rscFilters.peek();
                        }
                    }
                }
                removeCurrentElement(RSCFILT);
            } else if (ResourceFilterClause.TAG.equals(qName)) {
                // Same restore for clauses: closing an inner clause makes its outer clause
                // current, and closing the outermost one leaves null.
                cachedRscFiltClause = null;
                if (!rscFiltClauses.isEmpty()) {
                    if (rscFiltClauses.pop() != null) { // Remove current
                        if (!rscFiltClauses.isEmpty()) {
                            cachedRscFiltClause = rscFiltClauses.peek();
                        }
                    }
                }
                removeCurrentElement(RSCFILTC);
            } else if (RelationshipFilter.TAG.equals(qName)) {
                cachedRelFilter = null;
                if (!relFilters.isEmpty()) {
                    if (relFilters.pop() != null) { // Remove current
                        if (!relFilters.isEmpty()) {
                            // The scoping role is restored together with the filter, since child
                            // ResourceFilters read it through cachedRelFilterScopingRole.
                            RelationshipFilter relFilterInfo = relFilters.peek();
                            cachedRelFilter = relFilterInfo;
                            cachedRelFilterScopingRole = relFilterInfo.getScopingRole();
                        }
                    }
                }
                removeCurrentElement(RELFILT);
            } else if (RelationshipFilterClause.TAG.equals(qName)) {
                cachedRelFiltClause = null;
                if (!relFiltClauses.isEmpty()) {
                    if (relFiltClauses.pop() != null) { // Remove current
                        if (!relFiltClauses.isEmpty()) {
                            cachedRelFiltClause = relFiltClauses.peek();
                        }
                    }
                }
                removeCurrentElement(RELFILTC);
            } else if (ResourceCollectionScope.TAG.equals(qName)) {
                removeCurrentElement(SCOPE);
            } else if (ResourceCollectionConfigInfo.TAG.equals(qName)) {
                removeCurrentElement(CONFIG);
            } else if (ResourceCollectionTarget.TAG.equals(qName)) {
                removeCurrentElement(TARGET);
            } else if (ResourceCollectionStatus.TAG.equals(qName) && getCurrentElement() == STATUS4) {
                // exception status
                removeCurrentElement(STATUS4);
            } else if (ResourceCollectionStatus.TAG.equals(qName) && getCurrentElement() == STATUS3) {
                removeCurrentElement(STATUS3);
            } else if (ResourceCollectionStatusSet.TAG.equals(qName) && getCurrentElement() == STATUSSET2) {
                removeCurrentElement(STATUSSET2);
            } else if (ResourceCollectionStatus.TAG.equals(qName) && getCurrentElement() == STATUS2) {
                removeCurrentElement(STATUS2);
            } else if (ResourceCollectionStatusSet.TAG.equals(qName) && getCurrentElement() == STATUSSET1) {
                removeCurrentElement(STATUSSET1);
            } else if (ResourceCollectionStatus.TAG.equals(qName) && getCurrentElement() == STATUS1) {
                // Checked last among the status branches, so deeper markers such as STATUS3 are
                // matched before STATUS1.
                removeCurrentElement(STATUS1);
            } else if (ResourceListStatus.TAG.equals(qName)) {
                removeCurrentElement(STATUSRSC);
            } else if (RelationshipListStatus.TAG.equals(qName)) {
                removeCurrentElement(STATUSREL);
            } else if (ResourceCollectionException.TAG.equals(qName)) {
                removeCurrentElement(EXCEPTION);
            }
        } catch (ResourceCollectionException m) {
            // Unlike in startElement, no listener is consulted here, so a failure while closing an
            // element always aborts the parse.
            throw new SAXException(m);
        }

        // Clearing after each end tag means text that follows a child element is not mixed with
        // the child's text.
        cachedCharacters.setLength(0);
    }

    private long getCurrentElement() {
        // -1 matches no marker, so top-level elements take the stand-alone branches in
        // startElement.
        long currentElement = -1L;
        if (!currentElementStack.isEmpty()) {
            currentElement = currentElementStack.peek().longValue();
        }
        return currentElement;
    }

    private void setCurrentElement(long currentElement) {
        currentElementStack.push(currentElement);
    }

    /**
     * Pops unconditionally, even on a mismatch. A mismatch or an empty stack is only logged as
     * fatal, and the parse continues.
     */
    private void removeCurrentElement(long expectedCurrentElement) {
        long currentElement = -1L;
        if (!currentElementStack.isEmpty()) {
            currentElement = currentElementStack.pop().longValue();
        }

        if (currentElement != expectedCurrentElement) {
            String msg = "The last element was expect to be: " + expectedCurrentElement + " but was set to: "
                    + currentElement;
            log.fatal("removeCurrentElement - " + msg);
        }
    }

    public void characters(char[] ch, int start, int length) throws SAXException {
        // SAX may deliver one text node in several chunks, so chunks are appended rather than
        // replaced.
        cachedCharacters.append(ch, start, length);
    }

    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
        // Whitespace is kept the same way as other text, so it becomes part of any Value or
        // ManageabilityReference content.
        cachedCharacters.append(ch, start, length);
    }
}
