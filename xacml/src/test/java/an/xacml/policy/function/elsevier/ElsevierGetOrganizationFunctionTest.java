/*
 * Tests ElsevierGetOrganizationFunction on a small in-memory tree. Ip nodes sit one level per
 * octet and Dom nodes one level per domain label from the right. The first test goes through
 * invoke with a data holder looked up by source id, and covers the blank-name setting. The second
 * test traces the static getOrganization over addresses and domain names.
 */
package an.xacml.policy.function.elsevier;

import static org.junit.Assert.*;

import an.xacml.Constants;
import an.xacml.IndeterminateException;
import an.xacml.context.Request;
import an.xacml.engine.EvaluationContext;
import an.xacml.policy.AttributeValue;
import an.xacml.policy.function.elsevier.data.ElsevierDataHolderException;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import pl.edu.sybeto.yadda.aas.ipparser.model.IDomainPart;
import pl.edu.sybeto.yadda.aas.ipparser.model.IIPPart;
import pl.edu.sybeto.yadda.elsevier.parser.ElsevierOrganizationParser.ElsevierOrganizationDataContainer;

public class ElsevierGetOrganizationFunctionTest {

  static class Ip implements IIPPart {
    final String name;
    final boolean all;
    /**
     * 256 slots, one for each octet value.
     */
    final IIPPart[] children = new IIPPart[256];
    Ip(String name, boolean all) { this.name = name; this.all = all; }
    Ip put(int octet, Ip child) { children[octet] = child; return this; }
    public boolean isAllChildrenAllowed() { return all; }
    public String getOrganizationName() { return name; }
    public IIPPart[] getChildren() { return children; }
  }

  static class Dom implements IDomainPart {
    final String name;
    final boolean all, end;
    final Map<String, IDomainPart> children = new HashMap<String, IDomainPart>();
    Dom(String name, boolean all, boolean end) { this.name = name; this.all = all; this.end = end; }
    Dom put(String label, Dom child) { children.put(label, child); return this; }
    public boolean isAllChildrenAllowed() { return all; }
    public String getOrganizationName() { return name; }
    public Map<String, IDomainPart> getChildren() { return children; }
    public boolean isEndOfAllowedDomainPath() { return end; }
  }

  /**
   * IP tree: 10 is "Ten" with an all-allowed child 1 and a chain 2.3.4 ending at "Four"; 192 is
   * "Lab", all allowed. Domain tree: uni.edu is "Uni" and may end there, lib.uni.edu may end,
   * cs.uni.edu may not; open.org is "Open", all allowed; the label "1" is "One", all allowed.
   */
  final ElsevierOrganizationDataContainer data = new ElsevierOrganizationDataContainer(new Ip(null, false)
      .put(10, new Ip("Ten", false).put(1, new Ip(null, true)).put(2, new Ip(null, false).put(3, new Ip(null, false).put(4, new Ip("Four", false)))))
      .put(192, new Ip("Lab", true)).children,
      new Dom(null, false, false)
      .put("edu", new Dom(null, false, false).put("uni", new Dom("Uni", false, true).put("lib", new Dom(null, false, true)).put("cs", new Dom(null, false, false))))
      .put("org", new Dom(null, false, false).put("open", new Dom("Open", true, false)))
      .put("1", new Dom("One", true, false)).children);

  Object invoke(ElsevierGetOrganizationFunction function, String address, String source) throws Exception {
    return ((AttributeValue) function.invoke(new EvaluationContext(new Request()), new Object[] {
        AttributeValue.getInstance(Constants.TYPE_STRING, address), AttributeValue.getInstance(Constants.TYPE_STRING, source) })).getValue();
  }

  @Test
  public void resolvesOrganizationThroughDataHolder() throws Exception {
    ElsevierGetOrganizationFunction function = new ElsevierGetOrganizationFunction();
    function.setDataHolder(id -> {
      if (!"src".equals(id)) {
        throw new ElsevierDataHolderException("no source " + id);
      }
      return data;
    });
    assertEquals("Lab", invoke(function, "192.168.0.1", "src"));
    assertEquals("Uni", invoke(function, "lib.uni.edu", "src"));
    // 11 has no node; by default an unknown address gives a blank name.
    assertEquals("", invoke(function, "11.0.0.1", "src"));
    assertThrows(IndeterminateException.class, () -> invoke(function, "192.168.0.1", "other"));
    assertThrows(IndeterminateException.class, () -> ElsevierGetOrganizationFunction.getOrganization(null, data));
    function.setReturnBlankNameWhenNotFound(false);
    // With blank names turned off, the same miss is indeterminate.
    assertThrows(IndeterminateException.class, () -> invoke(function, "11.0.0.1", "src"));
  }

  @Test
  public void walksIpAndDomainParts() throws Exception {
    String[][] cases = {
        { "192.0.0.0", "Lab" }, { "10.1.200.7", "Ten" }, { "10.2.3.4", "Ten" }, { "10.2.3.5", null }, { "10.5.0.0", null },
        { "255.0.0.1", null }, { "256.0.0.1", "One" }, { "uni.edu", "Uni" }, { "lib.uni.edu", "Uni" }, { "cs.uni.edu", null },
        { "x.cs.uni.edu", null }, { "edu", null }, { "a.b.open.org", "Open" }, { "open.com", null } };
    for (String[] c : cases) {
      // The input is the assertion message, so a failure names its case.
      assertEquals(c[0], c[1], ElsevierGetOrganizationFunction.getOrganization(c[0], data));
    }
  }
}
