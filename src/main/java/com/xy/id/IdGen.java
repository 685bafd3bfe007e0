/*
 * Hands out int ids counting up or down from id, with optional recycling: built with canRecycle,
 * released ids go into freeTable and are reused before new ones. Zero marks an empty slot, so id 0
 * is never recycled. write stores id, the free count and the nonzero free ids; read restores them
 * into a table sized exactly to that count.
 */
package com.xy.id;

import jif.io.ByteStream;

public class IdGen {

	private int id = 1;

	private boolean ascend = true;
	
	int[] freeTable;
	int freeSize;

	static final int expandVal = 10;
	public IdGen() {
	}
	
	
	public  IdGen(boolean canRecycle) {
		if(canRecycle){
			freeTable = new int[expandVal];
		}
	}

	public IdGen(int startId, boolean ascend) {
		this.id = startId;
		this.ascend = ascend;
	}

	public synchronized void setCurrentId(int id) {
		this.id = id;
	}

	public synchronized int getCurrentId() {
		return id;
	}

	/**
	 * 获取下一个ID
	 */
	public synchronized int nextId() {
		if(freeTable == null){
			if (ascend)
				return id++;
			else
				return id--;
		}else{
			if(freeSize >0){
				int len = freeTable.length;
				for(int i =0; i<len;i++){
					if(freeTable[i] != 0){
						int ret = freeTable[i];
						freeTable[i] = 0;
						freeSize--;
						return ret;
					}
				}
				throw new IllegalArgumentException();
			}else{
				// With no free ids left, a table grown past expandVal is shrunk back to 10 slots.
				if(freeTable.length > expandVal ){
					freeTable = new int[expandVal];
				}
				if (ascend)
					return id++;
				else
					return id--;
			}
		}
	}

	
	public synchronized void release(int _id){
		// Zero and ids above the counter are ignored; a full table grows by expandVal (10) slots
		// before the first empty slot is filled.
		if(_id==0 || _id> id){
			return;
		}
		
		if(freeSize ==freeTable.length){
			int[] newTable = new int[freeSize+expandVal];
			System.arraycopy(freeTable, 0, newTable,0,freeSize);
			freeTable = newTable;
		}
		int len = freeTable.length;
		for(int i =0; i<len;i++){
			if(freeTable[i] == 0){
				freeTable[i] = _id;
				freeSize++;
				return;
			}
		}
	}
	
	
	public void read(ByteStream stream){
		id = stream.readInt();
		freeSize = stream.readInt();
		freeTable = new int[freeSize];
		for(int i =0; i<freeSize;i++){
			freeTable[i] = stream.readInt();
		}
	}
	
	public void write(ByteStream stream){
		stream.writeInt(id);
		int size = 0;
		for(int i =0; freeTable != null && i<freeTable.length;i++){
			if(freeTable[i] != 0){
				size++;
			}
		}
		stream.writeInt(size);
		for(int i =0; freeTable != null && i<freeTable.length;i++){
			if(freeTable[i] != 0){
				stream.writeInt(freeTable[i]);
			}
		}
		
	}
	
}
