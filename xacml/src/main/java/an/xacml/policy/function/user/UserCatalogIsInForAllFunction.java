/*
 * Checks that one value can be reached from every main object id in the request by following a
 * chain of join paths through UserCatalog data. For each main id, the inherited retrieve and
 * retrieveIds turn each intermediate path into the next set of ids. The values of the final path
 * are then compared with the wanted value. The first main id that fails makes the result FALSE;
 * otherwise it is TRUE.
 */
package an.xacml.policy.function.user;

import an.xacml.IndeterminateException;
import an.xacml.engine.EvaluationContext;
import an.xacml.policy.AttributeValue;
import an.xacml.policy.function.BuiltInFunction;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.edu.sybeto.yadda.aas.retrievers.AttributeRetrieverHelper;

/**
 * Implementation of the is-in-for-all function based on UserCatalog data.
 * 
 *
 */
public class UserCatalogIsInForAllFunction extends UserCatalogDataProviderFunction implements BuiltInFunction {

  public static final URI FUNCTION_ID = URI.create("urn:yadda:function:user:is-in-for-all");

  /**
   * Ids read along the join paths are always requested as strings, whatever type the final value
   * has.
   */
  protected static final URI JOIN_ID_TYPE = URI.create("http://www.w3.org/2001/XMLSchema#string");

  protected final Logger log = LoggerFactory.getLogger(getClass());

  @Override
  public URI getFunctionId() {
    return FUNCTION_ID;
  }

  /**
   * Parameters:<br />
   * 1. value to be found.<br />
   * 2. type of the found value.<br />
   * 3..n-1. join paths used to find the ids of the next objects.<br />
   * n. path of the attribute compared with the value to be found.<br />
   * 
   * The search starts from every main object id taken from the request.<br />
   * Returns true only if the value is found for every main object id.<br />
   */
  @Override
  public Object invoke(EvaluationContext ctx, Object[] params) throws Exception {
    if (params != null && params.length >= 3) {
      Object valueToBeFound = ((AttributeValue)params[0]).getValue();
      URI typeToBeFound = (URI) ((AttributeValue)params[1]).getValue();
      // An empty list of main ids skips the loop and gives TRUE.
      List<String> mainObjectIds = AttributeRetrieverHelper.getFieldsFromRequest(ctx.getRequest(), null, false, log, true);
      List<String> targetObjectIds = null;
      AttributeValue[] results = null;
      boolean foundMatch;
      for(String currentMainObjectId: mainObjectIds) {
        // Each main id starts its own chain from a one-element list, so the joins of one id never
        // affect another.
        targetObjectIds = new ArrayList<String>(1);
        targetObjectIds.add(currentMainObjectId);
        for(int i = 2; i < params.length; i++) {            
          // Only the last parameter is compared; all earlier paths are joins. For [v, type, p1,
          // p2, p3], p1 and p2 give ids and p3 gives the values checked against v.
          if(i >= params.length - 1) {
            results = retrieve(ctx, targetObjectIds, typeToBeFound, (String) ((AttributeValue)params[i]).getValue());
            foundMatch = false;
            for(AttributeValue currentResult: results) {
              // Values are compared with equals, so a value of a different Java type never matches
              // even if it prints the same.
              if(valueToBeFound.equals(currentResult.getValue())) {
                foundMatch = true;
                break;
              }
            }
            if(!foundMatch) {
              log.warn("returning false: when evaluating is-in-for-all for value: " + valueToBeFound + "; not found among results for main object id: " + currentMainObjectId + " and path: " + ((AttributeValue)params[i]).getValue());
              return AttributeValue.FALSE;
            }           
          } else {
            results = retrieve(ctx, targetObjectIds, JOIN_ID_TYPE, (String) ((AttributeValue)params[i]).getValue());
            targetObjectIds = retrieveIds(results);
            // An empty join result cannot reach the final path, so it fails this main id at once.
            if(targetObjectIds.isEmpty()) {
                log.warn("returning false: when evaluating is-in-for-all for value: " + valueToBeFound + "; impossible to find join parameters for main object id: " + currentMainObjectId + " and path: " + ((AttributeValue)params[i]).getValue());
                return AttributeValue.FALSE;
            }
          }
        }
      }
      return AttributeValue.TRUE;
    } else {
      throw new IndeterminateException("invalid number of parameters passed: " + (params != null ? params.length: "0") + "; Expected at least 3 parameters!");
    }
  }

  @Override
  public Object[] getAllAttributes() {
   // This function exposes no attributes.
   return null;
  }

  @Override
  public Object getAttribute(Object key) {
    return null;
  }

}
