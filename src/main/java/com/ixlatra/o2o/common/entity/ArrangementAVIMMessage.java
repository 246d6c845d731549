/*
 * A message entity for arrangement events built on O2OAVIMMessage, always passing "arrangement" as
 * its first constructor argument and adding the arrangement record id.
 */
package com.ixlatra.o2o.common.entity;

import org.json.JSONObject;

public class ArrangementAVIMMessage extends O2OAVIMMessage {
    
    private int mArrangementId; // 派单记录id
    
    public ArrangementAVIMMessage(String type,
      String data,
      long time,
      int arrangementId, // 派单记录id
      String push) {
        super("arrangement", type, data, time, push);
        mArrangementId = arrangementId;
    }
    
    public ArrangementAVIMMessage(JSONObject jsonObject) {
        super(jsonObject);
        // A null object leaves the id at 0, and a missing "id" key also gives 0 through optInt.
        if(jsonObject != null) {
            mArrangementId = jsonObject.optInt("id");
        }
    }
    
    public int getArrangementId() {
        return mArrangementId;
    }
}
