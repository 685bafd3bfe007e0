package jif.id;

/**
 * A named id sequence. Ids are taken from blocks that IDService reserves in the database before
 * handing any out, so a restart never repeats an id (the rest of a block is skipped).
 */
public class IDSequence {
	private final IDService	service;
	private final String	name;
	private long			nextId;
	// first id not reserved yet
	private long			maxId;

	IDSequence(IDService service, String name) {
		this.service = service;
		this.name = name;
	}

	public synchronized long getNextID() {
		if (nextId >= maxId) {
			nextId = service.reserve(name, IDService.BLOCK_SIZE);
			maxId = nextId + IDService.BLOCK_SIZE;
		}
		return nextId++;
	}
}
