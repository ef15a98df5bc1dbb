/*
 * Reads an XML topology-adapter configuration with a validating SAX parser and builds a tree of
 * action holders from it. For each element, startElement picks a handler class by the element's
 * name through reflection. The handler turns the element's attributes into actions and returns the
 * parsing context that receives the actions of nested elements. Two parallel stacks save the
 * previous handler and context so that endElement can restore them. Node IDs are collected in the
 * root context, and node references are linked to them only after the whole document has been
 * read. Problems are logged and collected instead of thrown, so callers get a possibly partial
 * result and must check getParseExceptions.
 */
package com.raldaro.nitro.service.agent;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.util.Debug;
import com.raldaro.common.util.regexp.Regexp;
import com.raldaro.nitro.util.ServerHome;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Acts as its own SAX content, error and entity handler, so one instance carries the parse state
 * for the document being read and is not meant to parse two files at once.
 */
class TopologyAdapterConfig extends DefaultHandler implements Debug {

    private static final LogCategory CAT = LogCategory.getInstance(TopologyAdapterConfig.class);


    // operators
    private static final char VAR_REFERENCE_OPEN = '{';
    /**
     * A variable reference is written as {name}, optionally followed by an index, as in
     * {hosts}[2].
     */
    private static final char VAR_REFERENCE_CLOSE = '}';

    /**
     * Brackets of the optional index that may follow the closing brace of a variable reference.
     */
    private static final char VAR_INDEX_OPEN = '[';
    private static final char VAR_INDEX_CLOSE = ']';

    /**
     * An agent property reference is written as agentInfo{prop} and must end with the closing
     * brace.
     */
    private static final String AGENT_INFO_OPEN = "agentInfo{";
    private static final char AGENT_INFO_CLOSE = '}';

    // constants
    private static final String CONST_EMPTY_LIST = "emptyList{}";

    // xml elements
    static final String ELEM_ROOT = "topology-adapter";

    // DTD config
    private static final String DTD_FILE_NAME = "topology-adapter.dtd";
    /**
     * Resolved once at class load, under the server home's dtd directory; resolveEntity serves it
     * so validation does not need the DTD next to the config file.
     */
    private static final File DTD_FILE = new File(ServerHome.getFile("dtd"), DTD_FILE_NAME);
    /**
     * resolveEntity compares this against the document's public identifier after trimming.
     */
    public static final String DTD_PUBLIC_ID = "-//Quest Software//Catalyst::topology-adapter.dtd//EN";


    /**
     * Collects every warning, error and failure from the latest parse; cleared when parse starts
     * and handed out directly by getParseExceptions.
     */
    private final List<Throwable> mParseExceptions = new ArrayList<>();

    /**
     * Supplied by the parser before parsing starts; wrapParseException reads its current position
     * so that failures inside handlers are logged with a line and column.
     */
    private Locator mLocator = null;

    // the current handler & context
    private Handler mHandler;
    /**
     * Runs parallel to mContextStack: each startElement pushes one entry onto both and each
     * endElement pops one from both, which keeps a handler paired with the context that was
     * current when its element began.
     */
    private Stack<Handler> mHandlerStack;
    private ParsingContext mContext;
    private Stack<ParsingContext> mContextStack;


    /**
     * Returns the root holder even when parsing fails, so the result may be partial; errors are
     * never thrown out, and callers must inspect getParseExceptions to learn whether the
     * configuration is complete.
     */
    public TopologyAdapter.ActionHolder parse( String configFile ){
		final TopologyAdapter.ActionHolderImpl actionHolder = new TopologyAdapter.ActionHolderImpl();
        try{
            // A relative path is taken relative to the server home rather than to the working
            // directory; an absolute path is used as given.
            File srcFile = new File(configFile);
            if( !srcFile.isAbsolute() ){
                srcFile = ServerHome.getFile(configFile);
            }

            final SAXParserFactory factory = SAXParserFactory.newInstance();
            // Validation against the DTD makes the parser report structural errors through
            // error(), which records them and lets parsing continue.
            factory.setValidating(true);
            // external general entities are not resolved; the DTD is still loaded
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            final SAXParser parser = factory.newSAXParser();

            // Fresh stacks for every parse, so no state is left over from an earlier document.
            mHandlerStack = new Stack<>();
            mContextStack = new Stack<>();

            // The root context owns the returned holder as well as the ID map and the list of
            // pending references that the node handlers fill in.
            final RootParsingContext rootContext = new RootParsingContext(actionHolder);
            mContext = rootContext;
            mParseExceptions.clear();
            // The parser calls back into startElement, endElement, characters and the error
            // methods of this instance, which fill the holder tree.
            parser.parse(srcFile, this);
            // References are linked only here, after the whole document is read, so a
            // node_reference may point to a node defined later in the file; an unknown ID leaves
            // that delegate unset and is recorded as an error.
            for( TopologyAdapter.ActionHolderDelegate nodeRef : rootContext.mPendingNodeReferences ){
                final TopologyAdapter.ActionHolder delegate = rootContext.mGlobalActions.get(nodeRef.getReferenceId());
                if( delegate != null ){
                    nodeRef.setDelegate( delegate );
                }
                else{
					final Exception e = new RuntimeException("Node with ID \"" + nodeRef.getReferenceId() + "\" was not found.");
                    // The exception is wrapped so the log entry has the same fields as parser
                    // errors; the locator position at this point is the one left at the end of
                    // parsing, not the referring element's position.
                    CAT.log("parser-error", getLogParams(wrapParseException(e)), e);
                    mParseExceptions.add(e);
                }
            }

            // Context and handler state is dropped after a normal parse; on the exception paths
            // below it stays until the next parse replaces it.
            mContext = null;
            mContextStack = null;
            mHandlerStack = null;
            mHandler = null;

        }
        catch(SAXParseException e){
            // A SAXParseException already carries its own position, so it is logged without
            // wrapping.
            CAT.log("parseFailed", configFile, e);
            mParseExceptions.add(e);
        }
        catch(Exception e){
            CAT.debug("parse failed: " + e, e);
            // Other failures are wrapped so the log shows the parser position where they occurred.
            CAT.log("parseFailed", configFile, wrapParseException(e));
            mParseExceptions.add(e);
        }
        catch(AssertionError e){
            CAT.debug("parse failed: " + e, e);
            // AssertionError is not an Exception, so a failed assert in a handler escapes
            // startElement's catch and ends the parse here; it is wrapped twice for logging and
            // recorded unchanged.
            CAT.log("parseFailed", configFile, wrapParseException(new Exception(e)));
            mParseExceptions.add(e);
        }

		return actionHolder;
    }

    /**
     * Builds the four log parameters in a fixed order: message, system ID, line number and column
     * number.
     */
    private static Object[] getLogParams(SAXParseException e){
        return new Object[]{e.toString(), e.getSystemId(), new Integer(e.getLineNumber()), new Integer(e.getColumnNumber())};
    }

    private SAXParseException wrapParseException(Exception e){
		// The message is null and the position comes from the current locator, so the result
		// describes where in the document e occurred.
		final SAXParseException result = new SAXParseException(null, mLocator, e);
        try{
            result.initCause(e);
        }
        catch(IllegalStateException alreadySet){
            // the constructor has already recorded the cause
        }
        return result;
    }


    /**
     * Returns the live internal list, not a copy; its contents change on the next call to parse.
     */
    public List getParseExceptions(){
        return mParseExceptions;
    }

    public void setDocumentLocator(Locator locator){
        // With assertions enabled, this instance accepts a locator only once.
        assert mLocator == null : "mLocator is not null";
        mLocator = locator;
        CAT.debug("Locator set to: " + mLocator);
    }

    /**
     * Warnings are recorded alongside errors, so a non-empty exception list does not by itself
     * mean the configuration is broken.
     */
    public void warning(SAXParseException e) throws SAXException{
        CAT.log("parser-warning", getLogParams(e), e);
        mParseExceptions.add(e);
    }

    /**
     * Recoverable errors, such as DTD validation failures, are recorded but not rethrown, so the
     * parser keeps reading and more errors can be collected in one pass.
     */
    public void error(SAXParseException e) throws SAXException{
        CAT.log("parser-error", getLogParams(e), e);
        mParseExceptions.add(e);
    }

    /**
     * Recorded like the others; parse also catches whatever the parser throws after a fatal error.
     */
    public void fatalError(SAXParseException e) throws SAXException{
        CAT.log("parser-fatal", getLogParams(e), e);
        mParseExceptions.add(e);
    }

    /**
     * Maps an element name to a nested class by naming convention. For element if, this object's
     * class name plus "$Handler_if" is loaded and instantiated. Each call creates a fresh
     * instance, so handler fields such as the text buffer of Handler_expr_text belong to one
     * element only. An unknown element causes ClassNotFoundException.
     */
    private Handler getHandler( String elemName ) throws IllegalAccessException, InstantiationException, ClassNotFoundException{
        if( ELEM_ROOT.equals( elemName ) ){
			return new Handler();
        }
        else{
			// The class name is built from this object's runtime class, so handler classes must be
			// nested in that class and must have public no-argument constructors for newInstance
			// to succeed.
			final String handlerClassName = getClass().getName() + '$' + Handler.class.getSimpleName() + '_' + elemName;
			final Class cl = Class.forName( handlerClassName );
            return (Handler)cl.newInstance();
        }
    }

    /**
     * Returning null lets the parser resolve every other entity in its default way.
     */
    public InputSource resolveEntity(String publicId, String systemId) throws IOException, SAXException{
        // the DTD could be referenced in the XML file via public id, URL or just file name
        if( 
            (publicId != null && DTD_PUBLIC_ID.equals(publicId.trim())) || 
            systemId.endsWith(DTD_FILE_NAME)
         ){
            // The stream is handed to the parser, which reads the DTD from it.
            return new InputSource( new FileInputStream( DTD_FILE ) );
        }
        return null;
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException{
        try{
            // The outer handler and context are saved before they are replaced, so endElement can
            // restore them whatever happens below.
            mHandlerStack.push(mHandler);
            mContextStack.push(mContext);

            mHandler = getHandler(qName);
            CAT.debug("startElement: handler: " + mHandler);
            
            // The handler receives the enclosing context and returns either that same context or a
            // new one for its children.
            mContext = mHandler.startElement(mContext, qName, attributes);
            // The parent link is set only for a new context; linking a context that was returned
            // unchanged to itself would make findRootContext loop forever.
            if(mContext != mContextStack.peek()){
                mContext.setParentContext(mContextStack.peek());
            }            
        }
        catch(Exception e){
            // Any failure for this element is logged and recorded, and parsing goes on; the stacks
            // were already pushed, so the matching endElement still pops them.
            CAT.log("parser-error", getLogParams(wrapParseException(e)), e);
            mParseExceptions.add(e);
        }
    }

    public void endElement(String uri, String localName, String qName) throws SAXException{
        // The saved outer context is restored first, so the handler's endElement receives the
        // context that was current when its element began, not the one it returned.
        mContext = mContextStack.pop();
        mHandler.endElement(mContext, qName);
        mHandler = mHandlerStack.pop();
    }

    public void characters(char ch[], int start, int length) throws SAXException{
        // Text is forwarded only to the current handler; the base handler ignores it, so only
        // handlers that override characters collect element text.
        mHandler.characters(ch, start, length);
    }


    /**
     * Returns the default when the attribute is absent; otherwise Boolean.valueOf makes only
     * "true", in any letter case, true, so regex="yes" yields false.
     */
    private static boolean getBooleanAttribute(Attributes attributes, String qName, boolean defaultValue) {
        String attr = attributes.getValue(qName);
        if (attr == null) {
            return defaultValue;
        }
        return Boolean.valueOf(attr).booleanValue();
    }


    /**
     * Turns an attribute value into a reference. With {hosts}[2], the last '}' is at 6 and the
     * length is 10, so an index is expected: '[' is at 7 and ']' at 9, giving index 2 and name
     * "hosts". With {hosts} the brace is last, so the index stays -1. agentInfo{host} becomes an
     * agent property host, emptyList{} an empty list constant, and any other text a string
     * constant.
     */
    private static TopologyAdapter.VarRef getVarRef(String name, boolean allowConstants){
        if(name.length() > 0 && name.charAt(0) == VAR_REFERENCE_OPEN){
            int index = -1;
			final int referenceClosePos = name.lastIndexOf(VAR_REFERENCE_CLOSE);
            // A reference that does not end at its closing brace must have an index in brackets
            // placed after that brace; any other tail is rejected.
            if(referenceClosePos != name.length() - 1){
				final int openPos = name.lastIndexOf(VAR_INDEX_OPEN);
				final int closePos = name.lastIndexOf(VAR_INDEX_CLOSE);
                if(openPos == -1 || closePos == -1 || openPos <= referenceClosePos || closePos <= referenceClosePos || openPos >= closePos){
                    throw new IllegalArgumentException("Incorrect reference format: " + name);
                }
                // The index text must parse as an int, otherwise NumberFormatException is thrown,
                // which the element's startElement records.
                index = Integer.parseInt(name.substring(openPos + 1, closePos));
            }
			final String varName = name.substring(1, referenceClosePos);
            return new TopologyAdapter.Variable(varName, index);
        }
        else if(name.startsWith(AGENT_INFO_OPEN)){
            if(name.charAt(name.length() - 1) == AGENT_INFO_CLOSE){
				final String propName = name.substring(AGENT_INFO_OPEN.length(), name.length() - 1);
                return new TopologyAdapter.AgentProperty(propName);
            }
            else{
                throw new IllegalArgumentException("Incorrect AgentInfo reference format: " + name);
            }
        }
        else if(name.equals(CONST_EMPTY_LIST)){
            // When allowConstants is false, only variable and agent property references are
            // accepted, because the caller needs something it can resolve rather than a fixed
            // value.
            if(!allowConstants){
                throw new IllegalStateException("Expecting variable ref: " + name);
            }
            // The shared immutable empty list from Collections.
            return new TopologyAdapter.Constant(Collections.EMPTY_LIST);
        }
        else{
            if(!allowConstants){
                throw new IllegalStateException("Expecting variable ref: " + name);
            }
            return new TopologyAdapter.Constant(name);
        }
    }


    /**
     * Used for optional attributes: an absent attribute yields null, and a present one follows the
     * same rules as getVarRef.
     */
    private static TopologyAdapter.VarRef getNullableVarRef( String valueSpec, boolean allowConstants ){
        if (valueSpec == null) {
            return null;
        }
        return getVarRef(valueSpec, allowConstants);
    }


    /**
     * Follows parent links upward until it meets the root context; links exist only where
     * startElement set them for new contexts, and a chain that ends without a root throws.
     */
    private static RootParsingContext findRootContext(ParsingContext ctx){
        while(ctx != null){
            if(ctx instanceof RootParsingContext){
                return (RootParsingContext)ctx;
            }
            ctx = ctx.mParentContext;
        }
        throw new IllegalStateException("ParsingContext not linked to a root.");
    }


    //////////////////////////////////////////////////////////////////////////////////////////////////
    // parsing contexts
    //////////////////////////////////////////////////////////////////////////////////////////////////


    private abstract static class ParsingContext{
        /**
         * The holder that receives node actions, value actions and child holders; subclasses
         * created from an enclosing context reuse that context's holder.
         */
        protected final TopologyAdapter.ActionHolderImpl mCtxActionHolder;
        /**
         * Set by the config's startElement when a handler returns a new context; the root context
         * has none.
         */
        private ParsingContext mParentContext;

        public ParsingContext(TopologyAdapter.ActionHolderImpl holder){
            mCtxActionHolder = holder;
        }

        public void setParentContext(ParsingContext ctx){
            mParentContext = ctx;
        }

        /**
         * Each subclass decides where actions of nested elements go: node actions, value actions,
         * a conditional block or nowhere.
         */
        public abstract void addAction(TopologyAdapter.Action action);

        /**
         * Adds a child node or node reference to this context's holder.
         */
        public void addChild(TopologyAdapter.ActionHolder holder){
            mCtxActionHolder.addChild(holder);
        }
    }

    /**
     * Context for the inside of a node: actions become node actions of the node's own holder.
     */
    private static class NodeParsingContext extends ParsingContext{
        public NodeParsingContext(TopologyAdapter.ActionHolderImpl holder){
            super(holder);
        }

        public void addAction(TopologyAdapter.Action action){
            mCtxActionHolder.addNodeAction(action);
        }
    }

    /**
     * Context for the document root; also keeps the IDs of nodes and the node references that
     * parse links after reading the file.
     */
    private static class RootParsingContext extends NodeParsingContext{
        /**
         * Maps node ID to its holder; a repeated ID replaces the earlier entry, so references
         * resolve to the node defined last.
         */
        private Map<String, TopologyAdapter.ActionHolder> mGlobalActions = new HashMap<>(4);
        /**
         * References are collected here and linked in parse after the document ends, so forward
         * references work.
         */
        private List<TopologyAdapter.ActionHolderDelegate> mPendingNodeReferences = new ArrayList<>();

        public RootParsingContext(TopologyAdapter.ActionHolderImpl holder){
            super(holder);
        }
    }

    /**
     * Context for the inside of a node_reference: any action or child throws, and startElement
     * records that as an error for the nested element.
     */
    private static class NullParsingContext extends ParsingContext{
        public NullParsingContext(){
            super(null);
        }
        public void addAction(TopologyAdapter.Action action){
            throw new UnsupportedOperationException();
        }
        public void addChild(TopologyAdapter.ActionHolder holder){
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Context for a value element: nested actions become value actions of the enclosing holder.
     */
    private static class ValueParsingContext extends ParsingContext{
        public ValueParsingContext(ParsingContext ctx){
            super(ctx.mCtxActionHolder);
        }

        public void addAction(TopologyAdapter.Action action){
            mCtxActionHolder.addValueAction(action);
        }
    }

    /**
     * Like the value context for nested actions, and also lets param children add parameters to
     * the format action in document order.
     */
    private static class FormatParsingContext extends ParsingContext{
        private final TopologyAdapter.FormatAction mMessage;

        public FormatParsingContext(ParsingContext ctx, TopologyAdapter.FormatAction msg){
            super(ctx.mCtxActionHolder);
            mMessage = msg;
        }

        public void addAction(TopologyAdapter.Action action){
            mCtxActionHolder.addValueAction(action);
        }

        /**
         * Called by Handler_param for each param child.
         */
        public void addParameter(TopologyAdapter.VarRef value){
            mMessage.addParameter(value);
        }
    }

    /**
     * Nested actions go into value actions; entry children fill the lookup table through addEntry.
     */
    private static class LookupParsingContext extends ParsingContext{
        private final TopologyAdapter.LookupAction mLookup;

        public LookupParsingContext(ParsingContext ctx, TopologyAdapter.LookupAction lookup){
            super(ctx.mCtxActionHolder);
            mLookup = lookup;
        }

        public void addAction(TopologyAdapter.Action action){
            mCtxActionHolder.addValueAction(action);
        }

        /**
         * Called by Handler_entry with the raw key and val attribute strings.
         */
        public void addEntry(String key, String value){
            mLookup.addEntry(key, value);
        }
    }

    /**
     * Nested actions are added to the conditional block rather than to the holder, so they belong
     * to that condition.
     */
    private static class ActionBlockParsingContext extends ParsingContext{
        private final TopologyAdapter.ConditionalActionBlock mBlock;

        public ActionBlockParsingContext(ParsingContext ctx, TopologyAdapter.ConditionalActionBlock block){
            super(ctx.mCtxActionHolder);
            mBlock = block;
        }

        public void addAction(TopologyAdapter.Action action){
            mBlock.addAction(action);
        }
    }
    
    /**
     * Collects param children as parameters and the expr_text child as the script text of the
     * expression action.
     */
    private static class EvaluateExpressionParsingContext extends ParsingContext{
        private final TopologyAdapter.EvaluateExpressionAction mAction;
        
        public EvaluateExpressionParsingContext(ParsingContext ctx, TopologyAdapter.EvaluateExpressionAction action){
            super(ctx.mCtxActionHolder);
            mAction = action;
        }
        
        public void addAction(TopologyAdapter.Action action){
            mCtxActionHolder.addValueAction(action);
        }
        
        public void addParameter(TopologyAdapter.VarRef value){
            mAction.addParameter(value);
        }
        
        /**
         * Called by Handler_expr_text when its element ends.
         */
        public void setScriptText(String scriptText){
            mAction.setScriptText(scriptText);
        }
    }


    //////////////////////////////////////////////////////////////////////////////////////////////////
    /// handlers
    //////////////////////////////////////////////////////////////////////////////////////////////////

    /*
        each handler class corresponds to a particular xml element
        hierarchy of used handlers ( those which do override default empty handling ) in most cases corresponds to that of respective configuration xml elements
    */

    private static class Handler{
        /**
         * By default the enclosing context is passed through, so nested elements add to the same
         * place; only handlers that return a new context open a new scope.
         */
        public ParsingContext startElement(ParsingContext ctx, String elementName, Attributes attributes) throws SAXException{
            return ctx;
        }

        public void endElement(ParsingContext ctx, String elementName) throws SAXException{
            // do nothing
        }

        public void characters(char[] ch, int start, int length) throws SAXException{
            // do nothing
        }
    }


    /**
     * Overrides nothing, so elements nested in a transformation act on the enclosing context.
     */
    public static class Handler_transformation extends Handler{
        public Handler_transformation(){
        }
    }


    public static class Handler_node extends Handler{
        public Handler_node(){
        }

        /**
         * The pattern is compiled as a regular expression when regex is true and kept as literal
         * text otherwise. The new holder is added to the enclosing holder before any nested
         * elements are read, and the returned context makes nested actions node actions of the new
         * holder.
         */
        public ParsingContext startElement(ParsingContext ctx, String elementName, Attributes attributes) throws SAXException{
			final String pattern = attributes.getValue("pattern");
			final boolean regex = getBooleanAttribute(attributes, "regex", false);
			final String id = attributes.getValue("id");

			final TopologyAdapter.ActionHolderImpl childHolder;
            if (regex) {
                final Regexp re = new Regexp(pattern);
                childHolder = new TopologyAdapter.ActionHolderImpl(re);
            }
            else {
                childHolder = new TopologyAdapter.ActionHolderImpl(pattern);
            }
            ctx.addChild(childHolder);
            
            // Only nodes with an id can be the target of a node_reference.
            if(id != null){
                findRootContext(ctx).mGlobalActions.put(id, childHolder);
            }
            
            return new NodeParsingContext(childHolder);
        }
    }


    public static class Handler_node_reference extends Handler{
        public Handler_node_reference(){
        }

        /**
         * Creates a delegate that matches like a node but gets its actions from the node named by
         * refid once parse links it after the document ends.
         */
        public ParsingContext startElement(ParsingContext ctx, String elementName, Attributes attributes) throws SAXException{
			final String refId = attributes.getValue("refid");
			final String pattern = attributes.getValue("pattern");
			final boolean regex = getBooleanAttribute(attributes, "regex", false);

			final TopologyAdapter.ActionHolderDelegate childHolder;
            if (regex) {
                final Regexp re = new Regexp(pattern);
                childHolder = new TopologyAdapter.ActionHolderDelegate(refId, re);
            }
            else {
                childHolder = new TopologyAdapter.ActionHolderDelegate(refId, pattern);
            }
            ctx.addChild(childHolder);
            
            // actions or child nodes defined inside this node are not supported
            findRootContext(ctx).mPendingNodeReferences.add(childHolder);

            return new NullParsingContext();
        }
    }


    public static class Handler_attr extends Handler{
        public Handler_attr(){
        }

        /**
         * The target must be a variable or agent property reference, since getVarRef is called
         * with constants disallowed; name and val may be literal constants. The type, is-identity,
         * is-many, is-containment and replace attributes are optional and stay null when absent.
         */
        public ParsingContext startElement(ParsingContext ctx, String elementName, Attributes attributes) throws SAXException{
			final TopologyAdapter.VarRef target = getVarRef(attributes.getValue("target"), false);
			final TopologyAdapter.VarRef attrName = getVarRef(attributes.getValue("name"), true);
			final TopologyAdapter.VarRef value = getVarRef(attributes.getValue("val"), true);
			final String attrTypeName = attributes.getValue("type");
			TopologyAdapter.VarRef attrType = null;
            if(attrTypeName != null){
                attrType = getVarRef(attrTypeName, true);
            }
			final String isIdentityName = attributes.getValue("is-identity");
			TopologyAdapter.VarRef isIdentity = null;
            if(isIdentityName != null) {
            	isIdentity = getVarRef(isIdentityName, true);
            }

			final String isManyName = attributes.getValue("is-many");
			TopologyAdapter.VarRef isMany = null;
			if(isManyName != null) {
				isMany = getVarRef(isManyName, true);
			}

			final String isContainmentName = attributes.getValue("is-containment");
			TopologyAdapter.VarRef isContainment = null;
			if(isContainmentName != null) {
				isContainment = getVarRef(isContainmentName, true);
			}

			final String replaceAttr = attributes.getValue("replace");
			TopologyAdapter.VarRef replace = null;
			if(replaceAttr != null) {
				replace = getVarRef(replaceAttr, true);
			}
            ctx.addAction(new TopologyAdapter.AttrAction(target, attrName, attrType, isMany, isContainment, isIdentity, value, replace));
            return ctx;
        }
    }


    public static class Handler_declare extends Handler{
        public Handler_declare(){
        }

        /**
         * The var attribute is used as a plain variable name, not parsed as a reference.
         */
        public ParsingContext startElement(ParsingContext ctx, String elementName, Attributes attributes) throws SAXException{
			final String varName = attributes.getValue("var");
            ctx.addAction(new TopologyAdapter.DeclareAction(varName));
            return ctx;
        }
    }


    public static class Handler_obj extends Handler{
        public Handler_obj(){
        }

        /**
         * The type may be a reference or a literal constant, var is a plain variable name, and the
         * optional super-type stays null when absent.
         */
        public ParsingContext startElement(ParsingContext ctx, String elementName, Attributes attributes) throws SAXException{
			final TopologyAdapter.VarRef typeName = getVarRef(attributes.getValue("type"), true);
			final String varName = attributes.getValue("var");
			final String superTypeName = attributes.getValue("super-type");
			TopologyAdapter.VarRef superTypeVar = null;
            if (superTypeName != null) {
                superTypeVar = getVarRef(superTypeName, true);
            }
            ctx.addAction(new TopologyAdapter.ObjAction(typeName, varName, superTypeVar));
            return ctx;
        }
    }


    public static class Handler_metrics_group extends Handler{
        public Handler_metrics_group(){
        }

        /**
         * The object must be a variable or agent property reference; name is used as plain text.
         */
        public ParsingContext startElement(ParsingContext ctx, String elementName, Attributes attributes) throws SAXException{
			final TopologyAdapter.VarRef object = getVarRef(attributes.getValue("object"), false);
			final String name = attributes.getValue("name");
            ctx.addAction(new TopologyAdapter.NodeAction(object, name));
            return ctx;
        }
    }

    public static class Handler_node_name extends Handler{
        public Handler_node_name(){
        }

        /**
         * Both var and separator are passed as raw strings; either may be null when absent.
         */
        public ParsingContext startElement(ParsingContext ctx, String elementName, Attributes attributes) throws SAXException{
			final String varName = attributes.getValue("var");
			final String separator = attributes.getValue("separator");
            ctx.addAction(new TopologyAdapter.VarAction(varName, separator));
            return ctx;
        }
    }

    public static class Handler_value extends Handler{
        public Handler_value(){
        }

        /**
         * Opens a value scope: actions of nested elements become value actions of the enclosing
         * holder.
         */
        public ParsingContext startElement(ParsingContext ctx, String elementName, Attributes attributes) throws SAXException{
			final ParsingContext newCtx = new ValueParsingContext(ctx);
        
			final String varName = attributes.getValue("var");
            // When var is given, a VarAction without a separator is added before the actions of
            // any nested elements, so it comes first among this element's value actions.
            if(varName != null){
                newCtx.addAction(new TopologyAdapter.VarAction(varName, null));
            }
            return newCtx;
        }
    }


    public static class Handler_metric extends Handler{
        public Handler_metric(){
        }

        /**
         * The observation name comes from the type attribute, while the observation type is always
         * the string constant Metric, because "Metric" has no reference syntax. The field,
         * unit-name and value attributes are optional references.
         */
        public ParsingContext startElement(ParsingContext ctx, String elementName, Attributes attributes) throws SAXException{
			final TopologyAdapter.VarRef observationName = getVarRef(attributes.getValue("type"), true);
			final TopologyAdapter.VarRef observationType = getVarRef("Metric", true);
			final String groupName = attributes.getValue("group");
			final String fieldVarName = attributes.getValue("field");
			TopologyAdapter.VarRef metricField = null;
            if (fieldVarName != null) {
                metricField = getVarRef(fieldVarName, true);
            }
			final String unitVarName = attributes.getValue("unit-name");
			TopologyAdapter.VarRef unitName = null;
            if (unitVarName != null) {
                unitName = getVarRef(unitVarName, true);
            }
			final String valueVarName = attributes.getValue("value");
			TopologyAdapter.VarRef valueVarRef = null;
			if (valueVarName != null) {
				valueVarRef = getVarRef(valueVarName, true);
			}
            ctx.addAction(new TopologyAdapter.ObservationAction(observationName, observationType, valueVarRef, metricField, unitName, groupName));
            return ctx;
        }
    }


    /**
    Adds an observation action with the specified name, type,
    optional value and group.
    */
    public static class Handler_observation extends Handler{
        public Handler_observation(){
        }

        /**
         * Unlike Handler_metric, the type comes from the type attribute, and the metric field and
         * unit are always null.
         */
        public ParsingContext startElement(ParsingContext ctx, String elementName, Attributes attributes) throws SAXException{
			final TopologyAdapter.VarRef observationName = getVarRef(attributes.getValue("name"), true);
			final TopologyAdapter.VarRef observationType = getVarRef(attributes.getValue("type"), true);

			final String valueVarName = attributes.getValue("value");
            TopologyAdapter.VarRef valueVar = null;
            if (valueVarName != null) {
                valueVar = getVarRef(valueVarName, true);
            }
			final String groupName = attributes.getValue("group");
            ctx.addAction(new TopologyAdapter.ObservationAction(observationName, observationType, valueVar, null, null, groupName));
            return ctx;
        }
    }


    public static class Handler_discard_metric extends Handler{
        public Handler_discard_metric(){
        }

        /**
         * The val attribute is parsed with getVarRef, so it must be present.
         */
        public ParsingContext startElement(ParsingContext ctx, String elementName, Attributes attributes) throws SAXException{
			final TopologyAdapter.VarRef metricValue = getVarRef(attributes.getValue("val"), true);
            ctx.addAction(new TopologyAdapter.DiscardValueAction(metricValue));
            return ctx;
        }
    }


    public static class Handler_discard_value extends Handler{
        public Handler_discard_value(){
        }

        public ParsingContext startElement(ParsingContext ctx, String elementName, Attributes attributes) throws SAXException{
            TopologyAdapter.VarRef val = null;
			final String validate = attributes.getValue("validate");
			// Validation is on when validate is absent or "true" in any letter case; then val is
			// required. With validate="false", or any other text, the discard action gets a null
			// value.
			if (validate == null || Boolean.valueOf(validate) ) {
				final String valVarName = attributes.getValue("val");
                if (valVarName == null) {
                    throw new IllegalArgumentException("No 'val' attribute specified for validating <discard_value> element.");
                }
                val = getVarRef(valVarName, true);
            }
            ctx.addAction(new TopologyAdapter.DiscardValueAction(val));
            return ctx;
        }
    }


    public static class Handler_abort extends Handler{
        public Handler_abort(){
        }

        public ParsingContext startElement(ParsingContext ctx, String elementName, Attributes attributes) throws SAXException{
			final String warn = attributes.getValue("warn");
            // Boolean.valueOf gives false for a null string, so an absent warn attribute means no
            // warning.
            ctx.addAction(new TopologyAdapter.AbortAction(Boolean.valueOf(warn)));
            return ctx;
        }
    }


    public static class Handler_format extends Handler{
        public Handler_format(){
        }

        public ParsingContext startElement(ParsingContext ctx, String elementName, Attributes attributes) throws SAXException{
			final String pattern = attributes.getValue("pattern");
			final String varName = attributes.getValue("var");
			final String textCase = attributes.getValue("case");
			final String lang = attributes.getValue("language");
			// An absent language falls back to English; otherwise the code is passed to the Locale
			// constructor unchecked.
			final Locale locale = (lang != null)? new Locale(lang) : Locale.ENGLISH;
			final TopologyAdapter.FormatAction msg = new TopologyAdapter.FormatAction(pattern, varName, textCase, locale);
            // The format action is added to the enclosing context before its param children are
            // read, and the returned context collects those params.
            ctx.addAction(msg);
            return new FormatParsingContext(ctx, msg);
        }
    }


    public static class Handler_param extends Handler{
        public Handler_param(){
        }

        /**
         * A param is valid only directly inside format or expression. Elsewhere, the assert fails
         * when assertions are enabled and ends the whole parse; otherwise the cast throws
         * ClassCastException, which is recorded, and parsing continues.
         */
        public ParsingContext startElement(ParsingContext ctx, String elementName, Attributes attributes) throws SAXException{
			final TopologyAdapter.VarRef value = getVarRef(attributes.getValue("val"), true);
            if(ctx instanceof FormatParsingContext){
                ((FormatParsingContext)ctx).addParameter(value);
            }
            else{
                assert ctx instanceof EvaluateExpressionParsingContext;
                ((EvaluateExpressionParsingContext)ctx).addParameter(value);
            }
            return ctx;
        }
    }


    public static class Handler_lookup extends Handler{
        public Handler_lookup(){
        }

        /**
         * The key may be a reference or a constant, var is a plain variable name, and the returned
         * context lets entry children fill the lookup table.
         */
        public ParsingContext startElement(ParsingContext ctx, String elementName, Attributes attributes) throws SAXException{
			final TopologyAdapter.VarRef key = getVarRef(attributes.getValue("key"), true);
			final String varName = attributes.getValue("var");
			final TopologyAdapter.LookupAction lookup = new TopologyAdapter.LookupAction(key, varName);
            ctx.addAction(lookup);
            return new LookupParsingContext(ctx, lookup);
        }
    }


    public static class Handler_entry extends Handler{
        public Handler_entry(){
        }

        /**
         * Key and val are stored as raw strings, not parsed as references; misplaced entries fail
         * like misplaced params.
         */
        public ParsingContext startElement(ParsingContext ctx, String elementName, Attributes attributes) throws SAXException{
			final String key = attributes.getValue("key");
			final String value = attributes.getValue("val");
            assert ctx instanceof LookupParsingContext;
            ((LookupParsingContext)ctx).addEntry(key, value);
            return ctx;
        }
    }

    
    public static class Handler_if extends Handler{
        public Handler_if(){
        }

        /**
         * Only val1 is required; val2 is optional, negate is passed as raw text and parse_val2
         * defaults to false. The returned context sends nested actions into the block so they
         * belong to the condition.
         */
        public ParsingContext startElement(ParsingContext ctx, String elementName, Attributes attributes) throws SAXException{
			final TopologyAdapter.VarRef val1 = getVarRef(attributes.getValue("val1"), true);
			final String comparator = attributes.getValue("comparator");
			final String val2Str = attributes.getValue("val2");
            TopologyAdapter.VarRef val2 = null;
            if(val2Str != null){
                val2 = getVarRef(val2Str, true);
            }
			final String negateResult = attributes.getValue("negate");
			final boolean parseVal2 = getBooleanAttribute(attributes, "parse_val2", false);
			final TopologyAdapter.ConditionalActionBlock block = new TopologyAdapter.ConditionalActionBlock(val1, comparator, val2, negateResult, parseVal2);
            ctx.addAction(block);
            return new ActionBlockParsingContext(ctx, block);
        }
    }


    public static class Handler_set extends Handler{
        public Handler_set(){
        }

        /**
         * The var, path and separator attributes are passed raw; value is an optional reference
         * and stays null when absent.
         */
        public ParsingContext startElement(ParsingContext ctx, String elementName, Attributes attributes) throws SAXException{
			final String varName = attributes.getValue("var");
            TopologyAdapter.VarRef valueVar = null;
            final String valueVarName = attributes.getValue("value");
            if(valueVarName != null){
                valueVar = getVarRef(valueVarName, true);
            }
			final String path = attributes.getValue("path");
			final String separator = attributes.getValue("separator");
			final TopologyAdapter.SetVariableAction varAction = new TopologyAdapter.SetVariableAction(varName, valueVar, path, separator);
            ctx.addAction(varAction);
            return ctx;
        }
    }


    public static class Handler_set_all extends Handler{
        public Handler_set_all(){
        }

        /**
         * The map attribute must be a variable or agent property reference; select, when present,
         * is compiled as a regular expression.
         */
        public ParsingContext startElement(ParsingContext ctx, String elementName, Attributes attributes) throws SAXException{
			final String prefix = attributes.getValue("prefix");
			final String select = attributes.getValue("select");
            final TopologyAdapter.VarRef value = getVarRef(attributes.getValue("map"), false);
			final TopologyAdapter.SetAllAction varAction = new TopologyAdapter.SetAllAction(value, prefix, (select == null? null : new Regexp(select)));
            ctx.addAction(varAction);
            return ctx;
        }
    }


    public static class Handler_expression extends Handler{
        public Handler_expression(){
        }

        /**
         * The expression action is added before its children are read; its param and expr_text
         * children fill it in through the returned context.
         */
        public ParsingContext startElement(ParsingContext ctx, String elementName, Attributes attributes) throws SAXException{
			final String varName = attributes.getValue("var");
			final TopologyAdapter.EvaluateExpressionAction action = new TopologyAdapter.EvaluateExpressionAction(varName);
            ctx.addAction(action);
            return new EvaluateExpressionParsingContext(ctx, action);
        }
    }
    
    
    public static class Handler_expr_text extends Handler{
        
        /**
         * Null until the first text chunk arrives; a fresh handler is created for each element, so
         * text never carries over between elements.
         */
        private StringBuilder mContent = null;

        public Handler_expr_text(){
        }
        
        /**
         * ctx is the restored enclosing context, here the expression context. An element with no
         * text throws; endElement does not catch, so the exception ends the parse, where parse
         * records it.
         */
        public void endElement(ParsingContext ctx, String elementName) throws SAXException{
            if(mContent == null){
                throw new IllegalArgumentException("No expression text specified for <expression> element.");
            }
            assert ctx instanceof EvaluateExpressionParsingContext;
            ((EvaluateExpressionParsingContext)ctx).setScriptText(mContent.toString());
        }
        
        /**
         * SAX may deliver one text run in several chunks, so chunks are appended rather than
         * replaced.
         */
        public void characters(char[] ch, int start, int length) throws SAXException{
            if(mContent == null){
                mContent = new StringBuilder();
            }
            mContent.append(ch, start, length);
        }
    }


    public static class Handler_parse extends Handler{
        public Handler_parse(){
        }

        /**
         * The var attribute is a plain name, value is a required reference, and pattern and locale
         * are optional references.
         */
        public ParsingContext startElement(ParsingContext ctx, String elementName, Attributes attributes) throws SAXException{
			final String varName = attributes.getValue("var");
			final TopologyAdapter.VarRef pattern = getNullableVarRef(attributes.getValue("pattern"), true);
			final TopologyAdapter.VarRef value = getVarRef(attributes.getValue("value"), true);
			final TopologyAdapter.VarRef locale = getNullableVarRef(attributes.getValue("locale"), true);
			final String type = attributes.getValue("type");
            
			// date-class is checked for every parse type, including number, and must be exactly
			// "date" or "timestamp"; anything else, or an absent attribute, throws.
			final String dateClassStr = attributes.getValue("date-class");
            final boolean isTimestamp;
            if ("date".equals(dateClassStr)) {
                isTimestamp = false;
            }
            else if ("timestamp".equals(dateClassStr)) {
                isTimestamp = true;
            }
            else {
                throw new IllegalArgumentException("Invalid 'date-class' attribute specified for <parse> element: " + dateClassStr);
            }
            final TopologyAdapter.Action action;
            // Only the date type reads the optional timezone and lenient attributes; the number
            // type ignores the date class, and the timestamp type ignores pattern and locale.
            if ("date".equals(type)) {
				final TopologyAdapter.VarRef timezone = getNullableVarRef(attributes.getValue("timezone"), true);
				final TopologyAdapter.VarRef lenient = getNullableVarRef(attributes.getValue("lenient"), true);
                action = new TopologyAdapter.ParseDateAction(varName, pattern, value, isTimestamp, locale, lenient, timezone);
            }
            else if ("number".equals(type)) {
                action = new TopologyAdapter.ParseNumberAction(varName, pattern, value, locale);
            }
            else if ("timestamp".equals(type)) {
                action = new TopologyAdapter.ParseTimestampAction(varName, value, isTimestamp);
            }
            else {
                throw new IllegalArgumentException("Invalid 'type' attribute specified for <parse> element: " + type);                
            }
            ctx.addAction(action);
            return ctx;
        }
    }
}
