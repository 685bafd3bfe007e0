/*
 * Persistence for Action records: create, update, delete, load all, or query with a where-clause
 * string.
 */
package jif.schedule;

import java.util.List;

public interface IActionDao {

	public void create(Action action);
	
	public void delete(Action action);
	
	public void update(Action action);
	
	public List<Action> loadAll();

	/**
	 * @param where where条件语句
	 */
	public List<Action> query(String where);

}
