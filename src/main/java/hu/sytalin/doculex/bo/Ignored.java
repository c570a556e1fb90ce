/*
 * Maps the ignored table, where each row is a single string uid that serves as its primary key.
 */
package hu.sytalin.doculex.bo;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import hu.sytalin.doculex.db.BaseDao;

@DatabaseTable(tableName = "ignored")
public class Ignored extends BaseDao {

    @DatabaseField(id = true)
    public String uid;
}
