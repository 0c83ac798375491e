/*
 * Wraps one JSONObject; the setter stores the reference, not a copy.
 */
package com.soltefen.youmengcustomer.crossriderunion.javabean;

import org.json.JSONObject;

public class DataInfo {
   private JSONObject lines;

   public JSONObject getLines(){return lines;}
   public void setLines(JSONObject jsonObject){this.lines=jsonObject;}
}
