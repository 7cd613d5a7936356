/*
 * Exercises the four mapping converters end to end against mappings stored through their create,
 * load, update and delete calls. Each test builds an InOutApiMapping with the helpers at the
 * bottom, stores it, and then checks converted output: JSON into JSON, JSON into the test's
 * Customer and Party types, objects into JSON, and objects into objects. Stored mappings are found
 * by the simple names of the input and destination classes, so each create must come before the
 * conversion that needs it. JSON results are compared as maps, so key order does not matter.
 */
package com.ai.abc.apimapping.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ai.abc.apimapping.model.ConstructorFieldMapping;
import com.ai.abc.apimapping.model.FlatToListDefaultValue;
import com.ai.abc.apimapping.model.FlatToListFieldApiMapping;
import com.ai.abc.apimapping.model.InOutApiMapping;
import com.ai.abc.apimapping.model.ListToFlatFieldApiMapping;
import com.ai.abc.apimapping.model.ListToFlatMappingValue;
import com.ai.abc.apimapping.model.NormalFieldMapping;
import com.ai.abc.metadata.exception.MetaDataDefinitionAlreadyExistException;
import com.ai.abc.metadata.exception.MetaDataDefinitionNotFoundException;

import java.util.List;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class ApiConvertTest {

    private static final String PKG = "com.ai.abc.apimapping.service.";

    /**
     * JUnit creates a new test instance for each test method, so each test scans com.ai.abc into a
     * new Spring context and takes its converters as beans from it.
     */
    private final AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext("com.ai.abc");

    @Test
    void mappingStoreCreatesLoadsUpdatesAndDeletes() throws Exception {
        JsonToJsonApiConvert convert = context.getBean(JsonToJsonApiConvert.class);
        InOutApiMapping mapping = mapping("com.x.User", "com.y.UserDto");
        // The mapping is stored under its simple names, "UserToUserDto", so the loads and the
        // delete below can pass either full or simple class names.
        convert.createConfigFile("crm", "user", mapping);

        assertSame(mapping, convert.loadConfigFile("com.x.User", "com.y.UserDto"));
        // every converter reads the one metadata service
        assertSame(mapping, context.getBean(ObjectToObjectApiConvert.class).loadConfigFile("User", "UserDto"));
        // A second create under the same id fails instead of overwriting.
        assertThrows(MetaDataDefinitionAlreadyExistException.class, () -> convert.createConfigFile("crm", "user", mapping));
        // Update needs an existing id; "UserToOther" was never created, so it fails with the
        // not-found exception.
        assertThrows(MetaDataDefinitionNotFoundException.class,
                () -> convert.updateConfigFile("crm", "user", mapping("com.x.User", "com.y.Other")));
        convert.deleteConfigFile("User", "UserDto");
        // After the delete the lookup returns null rather than throwing.
        assertNull(convert.loadConfigFile("com.x.User", "com.y.UserDto"));
    }

    @Test
    void jsonToJsonRenamesNestsListsDefaultsAndFlattens() throws Exception {
        JsonToJsonApiConvert convert = context.getBean(JsonToJsonApiConvert.class);
        // Field names are dot paths: "info.age" to "profile.age" builds a nested object, and
        // "items.sku" to "goods.code" maps a field inside each element of the items list, so
        // element fields with no mapping, such as qty, are dropped.
        InOutApiMapping toClient = mapping("CustomerJson", "ClientJson", field("name", "fullName"),
                field("info.age", "profile.age"), field("items", "goods"), field("items.sku", "goods.code"),
                field("nickname", "alias"), flatToList("homePhone", "home"), flatToList("workPhone", "work"));
        // Index 4 is the nickname mapping; the input has no nickname, so alias gets this default.
        toClient.getFields().get(4).setDefaultValue("none");
        // These names mark the JSON fields that hold arrays, on the input and the output side
        // alike; phones is the list the two flat-to-list mappings build.
        toClient.getJsonListFieldNames().addAll(List.of("items", "goods", "phones"));
        convert.createConfigFile("crm", "customer", toClient);

        // Each flat-to-list mapping adds one phones element in mapping order: homePhone 111
        // becomes number 111 with type home, then workPhone 222 with type work.
        String client = convert.toDestObject("CustomerJson", "{'name':'Ann','info':{'age':30},"
                + "'items':[{'sku':'A1','qty':2}],'homePhone':'111','workPhone':'222'}", "ClientJson");
        assertJson("{'fullName':'Ann','profile':{'age':30},'goods':[{'code':'A1'}],'alias':'none',"
                + "'phones':[{'number':'111','type':'home'},{'number':'222','type':'work'}]}", client);

        ListToFlatFieldApiMapping listToFlat = new ListToFlatFieldApiMapping();
        listToFlat.setFieldName("phones.number");
        listToFlat.setDestFieldName("homePhone");
        // The list-to-flat mapping reads phones.number from each element and picks the destination
        // by the element's type: home goes to homePhone and work to workPhone, as phoneKey sets
        // them.
        listToFlat.getMappingValues().addAll(List.of(phoneKey("home"), phoneKey("work")));
        InOutApiMapping toCustomer = mapping("ClientJson", "CustomerJson", listToFlat);
        toCustomer.getJsonListFieldNames().add("phones");
        convert.createConfigFile("crm", "customer", toCustomer);

        // The fourth argument is a base JSON the mapped fields are written into, so id 7 survives;
        // client fields with no mapping, such as fullName, are left out.
        assertJson("{'id':7,'homePhone':'111','workPhone':'222'}",
                convert.toDestObject("ClientJson", client, "CustomerJson", "{'id':7}"));
    }

    @Test
    void jsonToObjectCastsNestsListsConstructsAndPicksTheChildClass() throws Exception {
        JsonToObjectApiConvert convert = context.getBean(JsonToObjectApiConvert.class);
        // a flat field into a list of a list on a nested object that is still null
        FlatToListFieldApiMapping firstCode = new FlatToListFieldApiMapping();
        firstCode.setFieldName("id");
        // This path has two list levels under address; the expected result puts id 7 as the code
        // of the first items element of the first goods element.
        firstCode.setDestFieldName("address.goods.items.code");
        InOutApiMapping toCustomer = mapping("CustomerJson", PKG + "Customer", firstCode, field("age", "age"),
                field("info.city", "address.city"), field("items", "goods"), field("items.sku", "goods.code"),
                field("tags", "tags"));
        // The constructor mapping passes the JSON id to the Customer(String) constructor cast to
        // String, so the number 7 arrives as "7".
        ConstructorFieldMapping id = new ConstructorFieldMapping();
        id.setFieldName("id");
        id.setDestFieldTypeFullName("java.lang.String");
        toCustomer.getConstructorFields().add(id);
        toCustomer.getJsonListFieldNames().addAll(List.of("items", "tags"));
        convert.createConfigFile("crm", "customer", toCustomer);
        String json = "{'id':7,'age':'30','info':{'city':'Paris'},'items':[{'sku':'A1'},{'sku':'B2'}],"
                + "'tags':['a','b']}";

        // age is the JSON string '30' and arrives as the number 30, while each items element gives
        // one goods element with its sku as code.
        Customer customer = (Customer) convert.toDestObject("CustomerJson", json, PKG + "Customer");
        assertEquals("7", customer.id);
        assertEquals(30, customer.age);
        assertEquals("Paris", customer.address.city);
        assertEquals(List.of("A1", "B2"), customer.goods.stream().map(goods -> goods.code).toList());
        assertEquals(List.of("a", "b"), customer.tags);
        assertEquals("7", customer.address.goods.get(0).items.get(0).code);

        // Given an existing destination, the converter fills it and returns the same object; the
        // constructor mapping is not used, so id keeps "given".
        Customer given = new Customer("given");
        assertSame(given, convert.toDestObject("CustomerJson", json, given));
        assertEquals("given", given.id);
        assertEquals(30, given.age);

        // an abstract destination; a whole nested object and a list without child mappings go through Jackson
        InOutApiMapping toParty = mapping("Lead", PKG + "Party", field("fullName", "name"), field("home", "address"),
                field("items", "goods"));
        // Party is built as this child class, so the result can be cast to Customer.
        toParty.setChildClassFullName(PKG + "Customer");
        toParty.getJsonListFieldNames().add("items");
        convert.createConfigFile("crm", "lead", toParty);

        Customer lead = (Customer) convert.toDestObject("Lead",
                "{'fullName':'Ann','home':{'city':'Rome'},'items':[{'code':'C3','qty':4}]}", PKG + "Party");
        assertEquals("Ann", lead.name);
        assertEquals("Rome", lead.address.city);
        // qty has no field mapping of its own and still arrives, since the list element is
        // converted whole.
        assertEquals(4, lead.goods.get(0).qty);
    }

    @Test
    void objectToJsonFindsTheParentClassMappingAndCopiesLists() throws Exception {
        // The mapping is keyed on Party while a Customer is passed, so the lookup has to reach the
        // mapping of the parent class.
        ObjectToJsonApiConvert convert = context.getBean(ObjectToJsonApiConvert.class);
        InOutApiMapping mapping = mapping(PKG + "Party", "CustomerJson", field("name", "fullName"),
                field("goods", "items"), field("goods.code", "items.sku"), field("tags", "tags"));
        mapping.getJsonListFieldNames().addAll(List.of("items", "tags"));
        convert.createConfigFile("crm", "customer", mapping);

        // Only mapped fields appear: age and the goods qty of the customer() object are left out,
        // and goods becomes items with each code renamed to sku.
        assertJson("{'fullName':'Ann','items':[{'sku':'A1'}],'tags':['x']}",
                convert.objectToJson(customer(), "CustomerJson"));
        // As with the JSON converter, the extra argument is a base JSON the output is merged into,
        // keeping id 1.
        assertJson("{'id':1,'fullName':'Ann','items':[{'sku':'A1'}],'tags':['x']}",
                convert.objectToJson(customer(), "CustomerJson", "{'id':1}"));
    }

    @Test
    void objectToObjectCastsRenamedFieldsAndCopiesListsOfAnotherClass() throws Exception {
        ObjectToObjectApiConvert convert = context.getBean(ObjectToObjectApiConvert.class);
        convert.createConfigFile("crm", "customer", mapping(PKG + "Customer", PKG + "Client",
                field("age", "years"), field("goods", "items")));

        // The int age 30 is cast to the String years "30", and each Goods element becomes an Item
        // whose code and qty are copied by name, qty 2 becoming 2L.
        Client client = (Client) convert.toDestObject(customer(), PKG + "Client");
        assertEquals("30", client.years);
        assertEquals("A1", client.items.get(0).code);
        assertEquals(2L, client.items.get(0).qty);

        // An existing Client is filled and returned as is, with items holding the one goods
        // element.
        Client given = new Client();
        assertSame(given, convert.toDestObject(customer(), given));
        assertEquals("30", given.years);
        assertEquals(1, given.items.size());

        // a default cast to the field type; list elements with a null key or a null value are passed over
        NormalFieldMapping qty = field("code", "qty");
        // Goods.code is null, so the default "9" is used and cast to Item's qty type, giving 9L.
        qty.setDefaultValue("9");
        // First list-to-flat: the element whose code is "A1" is the second one, so its qty 3 is
        // written to code as "3"; the first element has a null code and is passed over. Second:
        // the first element has qty 2 but a null code, so nothing is written and code keeps "3".
        convert.createConfigFile("crm", "goods", mapping(PKG + "Goods", PKG + "Item", qty,
                listToFlat("items.qty", "code", "A1"), listToFlat("items.code", "qty", "2")));
        Goods goods = new Goods();
        // List.of gives a fixed-size list, but its Item elements stay mutable for the lines below.
        goods.items = List.of(new Item(), new Item());
        goods.items.get(0).qty = 2;
        goods.items.get(1).code = "A1";
        goods.items.get(1).qty = 3;
        Item item = (Item) convert.toDestObject(goods, PKG + "Item");
        assertEquals(9L, item.qty);
        assertEquals("3", item.code);
    }

    /**
     * Builds a Customer with id "7", age 30, one goods element A1 with qty 2 and one tag, shared
     * by the object tests.
     */
    private static Customer customer() {
        Customer customer = new Customer("7");
        customer.name = "Ann";
        customer.age = 30;
        Goods goods = new Goods();
        goods.code = "A1";
        goods.qty = 2;
        customer.goods = List.of(goods);
        customer.tags = List.of("x");
        return customer;
    }

    /**
     * The varargs fields keep their order in getFields, which the default-value step relies on
     * when it indexes into the list.
     */
    private static InOutApiMapping mapping(String in, String dest, NormalFieldMapping... fields) {
        InOutApiMapping mapping = new InOutApiMapping();
        mapping.setInClassFullName(in);
        mapping.setDestClassFullName(dest);
        mapping.getFields().addAll(List.of(fields));
        return mapping;
    }

    private static NormalFieldMapping field(String fieldName, String destFieldName) {
        NormalFieldMapping field = new NormalFieldMapping();
        field.setFieldName(fieldName);
        field.setDestFieldName(destFieldName);
        return field;
    }

    /**
     * Every mapping built here writes into phones.number and gives the new element a type default,
     * so several calls build the elements of one phones list.
     */
    private static FlatToListFieldApiMapping flatToList(String fieldName, String type) {
        FlatToListFieldApiMapping field = new FlatToListFieldApiMapping();
        field.setFieldName(fieldName);
        field.setDestFieldName("phones.number");
        FlatToListDefaultValue defaultValue = new FlatToListDefaultValue();
        defaultValue.setFieldName("type");
        defaultValue.setFieldDefaultValue(type);
        field.getDefaultValues().add(defaultValue);
        return field;
    }

    /**
     * Both the outer destFieldName and the value's destFieldName are "code"; the key field and key
     * value pick which element's field is copied.
     */
    private static ListToFlatFieldApiMapping listToFlat(String fieldName, String keyFieldName, String keyFieldValue) {
        ListToFlatFieldApiMapping field = new ListToFlatFieldApiMapping();
        field.setFieldName(fieldName);
        field.setDestFieldName("code");
        ListToFlatMappingValue value = new ListToFlatMappingValue();
        value.setKeyFieldName(keyFieldName);
        value.setKeyFieldValue(keyFieldValue);
        value.setDestFieldName("code");
        field.getMappingValues().add(value);
        return field;
    }

    /**
     * Maps the element with type home to homePhone and the one with type work to workPhone.
     */
    private static ListToFlatMappingValue phoneKey(String type) {
        ListToFlatMappingValue value = new ListToFlatMappingValue();
        value.setKeyFieldName("type");
        value.setKeyFieldValue(type);
        value.setDestFieldName(type + "Phone");
        return value;
    }

    /**
     * org.json accepts the single-quoted strings, and comparing the toMap results ignores key
     * order and formatting.
     */
    private static void assertJson(String expected, String actual) {
        assertEquals(new JSONObject(expected).toMap(), new JSONObject(actual).toMap());
    }
}
