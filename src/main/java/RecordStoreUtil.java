/*
 * Keeps one byte array per named RMS record store, as record 1. saveRecord overwrites that record
 * or adds it when it does not exist yet, loadRecord returns it or null, and recordStoreExists
 * checks the store list without opening anything; failures come back as RecordStoreException with
 * a message naming the store.
 */
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class RecordStoreUtil
{
	public static void saveRecord(byte[] data, String recordStore) throws RecordStoreException
	{ 
		RecordStore rs = null;
		try
		{
			// Open or create
			rs = RecordStore.openRecordStore(recordStore, true);
			// Try update as 1st record
			rs.setRecord(1, data, 0, data.length);
			rs.closeRecordStore();
			return;
		}
		catch (InvalidRecordIDException rsie)
		{
			try
			{
				// If not exist, create
				rs = RecordStore.openRecordStore(recordStore, true); 
				rs.addRecord(data, 0, data.length); 
				rs.closeRecordStore();
				return;
			}
			catch (RecordStoreFullException rsfe)
			{
				throw new RecordStoreException("RecordStore full trying to save "+recordStore+"\n\n"+rsfe.toString());
			}
			catch (RecordStoreNotFoundException rsnfe) 
			{ 
				throw new RecordStoreException("RecordStore not found trying to save "+recordStore+"\n\n"+rsnfe.toString());
			}
			catch (RecordStoreNotOpenException rsnoe) 
			{
				throw new RecordStoreException("RecordStore not open trying to save "+recordStore+"\n\n"+rsnoe.toString());
			}
			
			finally
			{
				try
				{
					rs.closeRecordStore();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		catch (RecordStoreFullException rsfe)
		{
			try { rs.closeRecordStore(); } catch (Exception e) {}
			throw new RecordStoreException("RecordStore full trying to update "+recordStore+"\n\n"+rsfe.toString());
		}
		catch (RecordStoreNotFoundException rsnfe) 
		{ 
			throw new RecordStoreException("RecordStore not found trying to update "+recordStore+"\n\n"+rsnfe.toString());
		}
		catch (RecordStoreNotOpenException rsnoe) 
		{
			throw new RecordStoreException("RecordStore not open trying to update "+recordStore+"\n\n"+rsnoe.toString());
		}
		catch (RecordStoreException rse)
		{
			// Any other RecordStoreException lands here; it must follow its subclasses above,
			// since Java rejects a catch made unreachable by an earlier one.
			try { rs.closeRecordStore(); } catch (Exception e) {}
			throw rse;
		}
	}

	public static byte[] loadRecord(String recordStore) throws RecordStoreException
	{ 
		byte[] data = null;
		RecordStore rs = null; 
		try
		{
			// Open or create
			rs = RecordStore.openRecordStore(recordStore, true);
			// Opening with create set makes a missing store come back empty, so data stays null
			// rather than an exception being thrown.
			if(rs.getNumRecords() > 0)
				data = rs.getRecord(1);
			rs.closeRecordStore(); 
			return data;
		}
		catch (RecordStoreException rse)
		{
			try { rs.closeRecordStore(); } catch (RecordStoreException rses) { throw rses; }
			throw rse;
		}
	} 
	
	public static boolean recordStoreExists(String recordStore)
	{  
		// Unlike loadRecord, listing never creates the store; MIDP returns null when the suite
		// owns no stores.
		String[] recordStores = RecordStore.listRecordStores();
		
		if (recordStores == null)
			return false;
		for (int i=0; i<recordStores.length; i++) 
			if (recordStores[i].equals(recordStore))
				return true;
		return false;
	}
}
