/*
 * Stores, removes, updates and queries scheduler actions through the entity manager from Platform,
 * backed by the HibernateAction entity.
 */
package jif.schedule.hibernate;

import com.xy.Platform;

import java.util.ArrayList;
import java.util.List;

import jif.schedule.Action;
import jif.schedule.IActionDao;

public class HibernateActionDao implements IActionDao {
    public HibernateActionDao() {
    }

    public void create(Action act) {

        Platform.getEntityManager().create(act);
    }

    public void delete(Action act) {
        Platform.getEntityManager().delete(act);
    }

    public void update(Action act) {
        Platform.getEntityManager().update(act);
    }

    public List<Action> loadAll() {
        // HQL names the entity class, so this loads every row of the action table.
        return query("from HibernateAction");
    }

    public List<Action> query(String hql) {
        List<HibernateAction> ret = Platform.getEntityManager().query(HibernateAction.class, hql);
        // A new list is needed because a List<HibernateAction> cannot be returned as a
        // List<Action>.
        List<Action> actions = new ArrayList<Action>();
        actions.addAll(ret);
        return actions;
    }
}
