/*
 * Maps Action onto the "action" table as a JPA entity. With property access, the provider reads
 * each persisted value through the overridden getters, whose only job is to carry the column
 * annotations. Each getter returns the inherited field, or the superclass getter for implClass and
 * pool.
 */
package jif.schedule.hibernate;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

import jif.schedule.Action;
import jif.types.PropertyPool;

import org.hibernate.annotations.Type;

@Entity
@Table(name = "action")
@Access(AccessType.PROPERTY)
public class HibernateAction extends Action {
   

	/**
	 * The database assigns the id on insert, under the provider's AUTO strategy.
	 */
	@Override
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	public int getId() {
		return id;
	}
	
	
	@Override
	@Column(name="implClass")
	public String getImplClass() {
		return super.getImplClass();
	}

	
	@Override
	@Column(name = "period")
	public long getPeriod() {
		return period;
	}
	
	@Override
	@Column(name = "beginTime")
	public long getBeginTime() {
		return beginTime;
	}

	
	@Override
	@Column(name = "lastExecTime")
	public long getLastExecTime() {
		return lastExecTime;
	}

	
	@Override
	@Column(name = "hasExecCnt")
	public int getHasExecCnt() {
		return hasExecCnt;
	}


	
	@Override
	@Column(name = "hourOfDay")
	public int getHourOfDay() {
		return hourOfDay;
	}


	
	@Override
	@Column(name = "minute")
	public int getMinute() {
		return minute;
	}


	
	@Override
	@Column(name = "second")
	public int getSecond() {
		return second;
	}


	
	@Override
	@Column(name = "state")
	public int getState() {
		return state;
	}

	
	@Override
	@Column(name = "wantToExecCnt")
	public int getWantToExecCnt() {
		return wantToExecCnt;
	}

	
	@Override
	@Type(type = "jif.entity.types.impl.PropertyPoolType")
	@Lob
	@Column(length = 65536)
	public PropertyPool getPool() {
		return super.getPool();
	}
}
