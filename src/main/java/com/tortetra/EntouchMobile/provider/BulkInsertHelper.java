package com.tortetra.EntouchMobile.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import app.util.CursorUtils;
import app.util.Logger;

import java.util.ArrayList;
import java.util.List;

 public class BulkInsertHelper {
		
		/**
		 * Retrieves a list of primary key columns of the specified table. 
		 * Used by {@link #bulkUpsert} to build the where clause that locates
		 * an existing row for each row about to be inserted.
		 */
		private static List<String> getPrimaryKeys(SQLiteDatabase db, String table){
			List<String> pks = null;
			Cursor columns = null;
			
			try{
				columns = db.rawQuery("PRAGMA table_info(" + table + ");", null);
				pks = new ArrayList<String>(3);
				
				int pk_idx = columns.getColumnIndex("pk");
				int name_idx = columns.getColumnIndex("name");
				
				while(columns.moveToNext()){
					if(columns.getInt(pk_idx) != 0){
						pks.add(columns.getString(name_idx));
					}
				}

			}finally{
				CursorUtils.close(columns);
			}
			
			return pks;
		}

		
		/**
		 * Compares a row with the stored row having the same primary key.
		 * Returns 1 if no such row exists, 2 if a column value differs,
		 * 3 if the values match and the row carries bookkeeping columns,
		 * and 0 if the values match otherwise.
		 */
		private static byte checkRowState(SQLiteDatabase db, ContentValues row, String table, String pkWhereClause, String[] pkArgs){
			Cursor c = null;
			
			try{
				c = db.query(table, null, pkWhereClause, pkArgs, null, null, null, null);
				int colCount;
				String colName;
				byte state = 0;
				if(c.moveToNext()){	
					colCount = c.getColumnCount();
					for(int i = 0; i < colCount; i++){
						colName = c.getColumnName(i);
						if(row.containsKey(colName)){
							//Bookkeeping columns are not compared; they only mark the row for a refresh
							if("__UpdateState".equals(colName) || "_LastUpdated".equals(colName)){ 
								state = 3;
								continue;
							}
							
							Object colValue = row.get(colName);
							if(colValue == null){
								if(!c.isNull(i)){
									return 2;
								}
							}else if(!c.isNull(i)){
		
								Class<?> cls = colValue.getClass();
								Object rowColValue = 
										(cls == Double.class) ? c.getDouble(i) :
										(cls == String.class) ? c.getString(i) : 
										(cls == Integer.class) ? c.getInt(i) :
										(cls == Long.class) ? c.getLong(i) : 
										(cls == Float.class) ? c.getFloat(i) : 
										(cls == Short.class) ? c.getShort(i) :
										(cls == Byte.class) ? (byte)c.getShort(i) :
										(cls == Boolean.class) ? (c.getShort(i) == 1) : null;
								
										
					        	if(colValue.equals(rowColValue)){
					        		//This column matches; keep comparing
					        		continue;
					        	}else{
									return 2;
								}
								
		
							}else{
								return 2;
							}
						}
					}
		
					
				}else{
					return 1;
				}
		
				return state;
			
			}finally{
				CursorUtils.close(c);
			}
			
		}

		public int bulkUpsert(final SQLiteDatabase db, final String tableName, final ContentValues[] rows, final String cleanUpClause){
    		int insertsMade = 0;
            
            db.beginTransaction();
            try{
                if(cleanUpClause != null){
                    ContentValues values = new ContentValues(1);
                    values.put("__UpdateState", (byte) 1);
                    db.update(tableName, values, cleanUpClause, null);
                    
                    //Set the update column to 0 so that the record isn't deleted by the below operation
                    for(ContentValues row : rows)
                        row.put("__UpdateState", (byte) 0);
                }

                List<String> pkCols = getPrimaryKeys(db, tableName);

                int pkCount = pkCols.size();
                String pkValues [] = new String[pkCount];

                StringBuilder sb = new StringBuilder();

                String lastPK = (pkCount > 0) ? pkCols.get(pkCount - 1) : null;
                for(String pk : pkCols){
                    sb.append(String.format("%s = ?", pk));
                    if(lastPK != pk) sb.append(" And ");
                }

                String pkWhereClause = sb.toString();

                for(ContentValues row : rows){
                    //Setup pkValues that are passed to the DB Query retrieving the row from the table
                    int idx = 0;
                    for(String pkCol : pkCols){
                        Object value = row.get(pkCol);
                        pkValues[idx++] = value != null ? value.toString() : null;
                    }

                    int state = checkRowState(db, row, tableName, pkWhereClause, pkValues);
                    switch (state){
                        case 2:
                            //Row about to be inserted already exists and there was a change in the values
                            insertsMade += db.update(tableName, row, pkWhereClause, pkValues);
                            break;
                        case 1:
                            //Row about to be inserted doesn't exist
                            if(db.insert(tableName, null, row) > -1)
                                insertsMade++;

                            break;

                        case 3:
                            //Row exists without changes; refresh its bookkeeping columns without counting it
                            db.update(tableName, row, pkWhereClause, pkValues);
                            break;
                    }
                }

                if(cleanUpClause != null){
                    insertsMade += db.delete(tableName, "__UpdateState = 1 And " + cleanUpClause, null);
                }

                db.setTransactionSuccessful();
            }catch(SQLiteException ex){
                Logger.d(this, "Bulk insert error", ex);
                insertsMade = -1;
            }finally{
                db.endTransaction();
            }
            return insertsMade;
    	}
	}
