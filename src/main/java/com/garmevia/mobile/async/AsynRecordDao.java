/*
 * Static data access for Async_record rows, built on one xUtils DbUtils instance. Every method is
 * synchronized on the class, so calls run one at a time. Each DbException is swallowed: getAll
 * then returns null and the other methods return false or do nothing.
 */
package com.garmevia.mobile.async;

import com.garmevia.mobile.async.data.Async_record;
import com.garmevia.mobile.main.CxtManager;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class AsynRecordDao {
    private static DbUtils mDB;

    static {
        // Built once when the class loads, from CxtManager.mCtx, so that context must be set
        // before this class is first used.
        mDB = DbUtils.create(CxtManager.mCtx);
    }

    private AsynRecordDao() {
    }
    
    public synchronized static  List<Async_record> getAll(){
        List<Async_record> all = null;
        try {
            // Uses the xUtils Selector orderBy flag set to true, meaning descending id.
            all = mDB.findAll(Selector.from(Async_record.class).orderBy("id", true));
        } catch (DbException e) {
        }
        return all;
    }
    
    public synchronized  static void markFailed(){
       
        try {
            // A blank record carries only the new status. The update writes just the "status"
            // column on rows still marked in progress, turning them all into failed.
            Async_record ar = new Async_record();
            ar.status = Async_record.Status.faild.value;
            mDB.update(ar, WhereBuilder.b("status", "=", Async_record.Status.progess.value) ,"status");
        } catch (DbException e) {
        }
    }

    public synchronized static boolean save(Async_record ar) {
        boolean rs = false;
        try {
            // saveBindingId inserts the row and writes the generated id back into ar.
            mDB.saveBindingId(ar);
            rs = true;
        } catch (DbException e) {
        }
        return rs;

    }
    
    public static synchronized boolean update(Async_record ar){
        boolean rs = false ;
        try {
            // Inserts or updates depending on the record's id.
            mDB.saveOrUpdate(ar);
            rs = true ;
        } catch (DbException e) {
        } 
        return rs ;
    }

    public static synchronized boolean delete(Async_record ar) {
        boolean rs = false;
       try {
            mDB.delete(ar);
            rs = true ;
        } catch (DbException e) {
        } 
       return rs ;
    }
}
