/*
 * Checks that one value can be reached from every main object id in the request by following a
 * chain of join paths through user database data. For each main id, the inherited retrieve and
 * retrieveIds turn each intermediate path into the ids used by the next path. The last path's
 * values are then searched for the wanted value. The function answers FALSE as soon as one main id
 * fails and TRUE otherwise.
 */
package an.xacml.policy.function.userdb;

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
 * Implementation of the is-in-for-all function based on user database data.
 * 
 *
 */
public class UserDBIsInForAllFunction extends UserDBDataProviderFunction implements BuiltInFunction {

  public static final URI FUNCTION_ID = URI.create("urn:yadda:function:userdb:is-in-for-all");

  /**
   * Every join path is read as string ids; only the last path uses the type given in the second
   * parameter.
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
      // When the request gives no main ids, the outer loop is skipped and the answer is TRUE.
      List<String> mainObjectIds = AttributeRetrieverHelper.getFieldsFromRequest(ctx.getRequest(), null, false, log, true);
      List<String> targetObjectIds = null;
      AttributeValue[] results = null;
      boolean foundMatch;
      for(String currentMainObjectId: mainObjectIds) {
        // The chain restarts from a single id for each main id, so one id's join results are never
        // reused for the next.
        targetObjectIds = new ArrayList<String>(1);
        targetObjectIds.add(currentMainObjectId);
        for(int i = 2; i < params.length; i++) {            
          // The last parameter is the one compared. For example, with [v, type, a, b], path a
          // yields ids, b is read for those ids, and v must appear among b's values.
          if(i >= params.length - 1) {
            results = retrieve(ctx, targetObjectIds, typeToBeFound, (String) ((AttributeValue)params[i]).getValue());
            foundMatch = false;
            for(AttributeValue currentResult: results) {
              // Matching uses equals on the raw values, so both must be the same Java type to
              // match.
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
            // If a join yields no ids the chain is broken, and this main id fails at once.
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
