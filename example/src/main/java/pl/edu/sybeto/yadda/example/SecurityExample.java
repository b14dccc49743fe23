/*
 * One short run of the project's jobs, doing the host's part: the catalog on a SQLite file driven
 * through the editor, the policies of a folder loaded through the archive stand-in, and the user
 * functions over the in-memory user catalog stand-in.
 */
package pl.edu.sybeto.yadda.example;

import an.xacml.Constants;
import an.xacml.ExtendedRequest;
import an.xacml.adapter.DataAdapter;
import an.xacml.adapter.file.DataStoreHelper;
import an.xacml.adapter.file.YaddaArchiveDataStore;
import an.xacml.engine.EvaluationContext;
import an.xacml.engine.PDP;
import an.xacml.policy.AttributeValue;
import an.xacml.policy.function.userdb.QueryEffectiveUserDBFunction;
import an.xacml.policy.function.userdb.UserDBIsInForAllFunction;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.opensaml.lite.common.SAMLObject;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;
import org.springframework.jdbc.datasource.init.DatabasePopulatorUtils;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;
import org.w3c.dom.Element;

import pl.edu.sybeto.yadda.aas.retrievers.AttributeRetrieverHelper;
import pl.edu.sybeto.yadda.service2.CatalogObject;
import pl.edu.sybeto.yadda.service2.CatalogObjectPart;
import pl.edu.sybeto.yadda.service2.YaddaObjectID;
import pl.edu.sybeto.yadda.service2.catalog.recorddb.dao.DbObjectMeta;
import pl.edu.sybeto.yadda.service2.catalog.recorddb.dao.PartSearchPartStampsSqliteCatalogDAO;
import pl.edu.sybeto.yadda.service2.catalog.recorddb.extractors.PartKeyExtractor;
import pl.edu.sybeto.yadda.service2.catalog.search.MatchCriteria;
import pl.edu.sybeto.yadda.service2.catalog.search.PartSearchKey;
import pl.edu.sybeto.yadda.service2.editor.DeleteOperation;
import pl.edu.sybeto.yadda.service2.editor.SaveOperation;
import pl.edu.sybeto.yadda.service2.editor.TagOperation;
import pl.edu.sybeto.yadda.service2.editor.recorddb.RecorddbEditor;
import pl.edu.sybeto.yadda.service2.user.UserCatalog;
import pl.edu.sybeto.yadda.service2.user.model.GroupName;
import pl.edu.sybeto.yadda.service2.user.model.UserData;
import pl.edu.sybeto.yadda.service3.archive.FolderArchiveFacade;

/**
 * Runs the example; its one argument is the folder of the policies to load.
 */
public class SecurityExample {

    /**
     * Needs one argument, the policy folder; without it args[0] throws before anything runs. The
     * three steps run in this order and share no state.
     */
    public static void main(String[] args) throws Exception {
        catalog();
        policies(new File(args[0]));
        functions();
    }

    private static void catalog() throws Exception {
        // A new temporary directory on each run, so the SQLite file always starts empty and the
        // schema script can create its tables.
        File file = new File(Files.createTempDirectory("catalog").toFile(), "catalog.db");
        // Keeps one connection for every call; the true flag makes close() leave it open, so
        // per-connection state, such as the last inserted key, carries from one statement to the
        // next.
        SingleConnectionDataSource dataSource = new SingleConnectionDataSource("jdbc:sqlite:" + file, true);
        ResourceDatabasePopulator schema = new ResourceDatabasePopulator();
        schema.addScript(new ClassPathResource("catalog-sqlite.sql"));
        // Runs the classpath script before the DAO is used, so the tables exist when the editor
        // first writes.
        DatabasePopulatorUtils.execute(schema, dataSource);
        PartSearchPartStampsSqliteCatalogDAO dao = new PartSearchPartStampsSqliteCatalogDAO();
        dao.setDataSource(dataSource);
        // Only "title" parts get a search key, the lowercased text: "Security Handbook" becomes
        // "security handbook", which is why the search below uses the lowercase value.
        dao.setExtractors(Collections.<String, PartKeyExtractor>singletonMap("title", part -> part.getData().toLowerCase()));
        RecorddbEditor editor = new RecorddbEditor();
        editor.setCurrentDAO(dao);

        CatalogObject<String> book = new CatalogObject<String>();
        book.setId(new YaddaObjectID("book-1"));
        book.getParts().add(new CatalogObjectPart<String>("title", "Security Handbook"));
        book.getParts().add(new CatalogObjectPart<String>("abstract", "How access policies are evaluated."));
        // The book carries two parts, title and abstract, and leaves its timestamps unset.
        System.out.println("catalog: saved " + editor.execute(new SaveOperation<String>(book)).getId());
        System.out.println("catalog: tagged " + Arrays.toString(editor.execute(
            new TagOperation(new YaddaObjectID("book-1"), new String[]{"reviewed"}, null)).getTags()));
        MatchCriteria byTitle = new MatchCriteria();
        byTitle.setPartSearchKey(new PartSearchKey(PartSearchKey.PartSearchOperation.EQ, "security handbook"));
        // At most 10 matches are returned for the key "security handbook".
        for (DbObjectMeta found : dao.search(byTitle, 10)) {
            System.out.println("catalog: found " + found.getId() + " by its title key");
            // Reads back the stored rows of each found object, so it shows what was written, not
            // the book built above.
            for (CatalogObjectPart<String> part : dao.findParts(found)) {
                System.out.println("catalog:   part " + part.getType() + " stamped " + part.getTimestamp() + ": " + part.getData());
            }
        }
        System.out.println("catalog: deleted, now " + editor.execute(new DeleteOperation(new YaddaObjectID("book-1"))).getStatus());
        // Closes the one shared connection; until then the editor and the DAO both used it.
        dataSource.destroy();
    }

    /**
     * The archive is rooted at the folder's parent, and the folder's own name is the path inside
     * it. For example, "/data/policies" gives the root "/data" and the path "policies".
     */
    private static void policies(File folder) throws Exception {
        YaddaArchiveDataStore store = new YaddaArchiveDataStore();
        store.setArchiveFacade(new FolderArchiveFacade(folder.getParentFile()));
        store.setSourceYarPath(folder.getName());
        store.setRegexpPattern(YaddaArchiveDataStore.XML_FILE_REGEXP_PATTERN);
        store.setPdp(new PDP());
        for (DataAdapter policy : store.load()) {
            // Casts each loaded object to a DOM Element so the helper can read the id of the
            // policy or policy set.
            System.out.println("policies: loaded " + DataStoreHelper.getPolicyOrPolicySetId((Element) policy.getDataStoreObject()));
        }
    }

    /**
     * Builds two users in the domain "library" and a request naming that domain and two resources,
     * alice and bob. It then calls the user functions with that request as context.
     */
    private static void functions() throws Exception {
        UserCatalog users = new UserCatalog();
        users.addUser("library", user("alice", "alice@example.org", "editor", "reader"));
        users.addUser("library", user("bob", "bob@example.org", "reader"));
        ExtendedRequest request = new ExtendedRequest(Collections.<SAMLObject>emptyList());
        request.addAttribute(AttributeRetrieverHelper.DOMAIN_ID, string("library"));
        request.addAttribute(AttributeRetrieverHelper.RESOURCE_ID, string("alice"));
        request.addAttribute(AttributeRetrieverHelper.RESOURCE_ID, string("bob"));
        // Both functions read the domain and resource attributes from this one context.
        EvaluationContext ctx = new EvaluationContext(request);

        QueryEffectiveUserDBFunction query = new QueryEffectiveUserDBFunction();
        query.setUserCatalog(users);
        // Alice was given the roles editor and reader; they sit in a HashSet, so their order in
        // the output is not fixed.
        System.out.println("functions: roles of alice " + Arrays.toString(
            (Object[]) query.invoke(ctx, new Object[]{string("alice"), string("roles")})));
        // Every user from user() is in the single group staff, so bob's groups are just staff.
        System.out.println("functions: groups of bob " + Arrays.toString(
            (Object[]) query.invoke(ctx, new Object[]{string("bob"), string("groups")})));

        UserDBIsInForAllFunction isInForAll = new UserDBIsInForAllFunction();
        isInForAll.setUserCatalog(users);
        AttributeValue stringType = AttributeValue.getInstance(URI.create("http://www.w3.org/2001/XMLSchema#anyURI"), Constants.TYPE_STRING);
        // Alice has both roles and bob has only reader, so the two checks cover a role both users
        // hold and a role only one holds.
        for (String role : new String[]{"reader", "editor"}) {
            System.out.println("functions: every user of the request has role " + role + ": "
                + isInForAll.invoke(ctx, new Object[]{string(role), stringType, string("roles")}));
        }
    }

    /**
     * Every user gets the group staff and an email attribute; the roles come from the varargs, and
     * duplicates fold into one in the set.
     */
    private static UserData user(String id, String email, String... roles) {
        UserData user = new UserData(id);
        user.setEffectiveRoles(new HashSet<String>(Arrays.asList(roles)));
        user.setEffectiveGroups(Collections.singleton(new GroupName("staff")));
        user.getAttributes().put("email", email);
        return user;
    }

    /**
     * Wraps a Java string as a string-typed attribute value, as the requests and function
     * arguments above take it.
     */
    private static AttributeValue string(String value) throws Exception {
        return AttributeValue.getInstance(Constants.TYPE_STRING, value);
    }
}
