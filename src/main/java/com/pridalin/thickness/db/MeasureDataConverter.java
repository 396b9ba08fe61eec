/*
 * Used by greenDAO through the @Convert annotation on GroupInfo's data field. Reading rebuilds the
 * entries in index order, and any JSON error becomes an unchecked exception.
 */
package com.pridalin.thickness.db;

import com.pridalin.thickness.db.dao.GroupInfo.MeasureData;

import org.greenrobot.greendao.converter.PropertyConverter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 测量数据列表与 TEXT 互转：JSON 数组，按原顺序，空白数据存为 null，
 * 测量值存为文本，以便原样读回
 */
public class MeasureDataConverter implements PropertyConverter<List<MeasureData>, String> {

    private static final String KEY_GROUP = "group";
    private static final String KEY_VALUE = "value";

    @Override
    public List<MeasureData> convertToEntityProperty(String databaseValue) {
        List<MeasureData> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(databaseValue);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                // optJSONObject returns null for a JSON null slot, which is read back as a blank
                // entry.
                if (item == null) {
                    list.add(new MeasureData());
                } else {
                    // The value is parsed with Float.parseFloat from the text written by
                    // String.valueOf, so for example 2.35f comes back as the same float.
                    list.add(new MeasureData((byte) item.getInt(KEY_GROUP), Float.parseFloat(item.getString(KEY_VALUE))));
                }
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return list;
    }

    @Override
    public String convertToDatabaseValue(List<MeasureData> entityProperty) {
        JSONArray array = new JSONArray();
        try {
            for (MeasureData item : entityProperty) {
                if (item.isBlank()) {
                    array.put(JSONObject.NULL);
                } else {
                    JSONObject object = new JSONObject();
                    // The byte group is stored as a JSON number and narrowed back with a byte cast
                    // when read.
                    object.put(KEY_GROUP, item.getGroup());
                    object.put(KEY_VALUE, String.valueOf(item.getValue()));
                    array.put(object);
                }
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return array.toString();
    }
}
