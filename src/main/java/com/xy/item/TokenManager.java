/*
 * Holds a player's currency balances, one Token per RewardType keyed by the type's byte value, and
 * turns them into bytes for storage and the client. initPlayer must run first: it binds the owning
 * player and seeds GOLD, DIAMOND_BIND, DIAMOND_UNBIND, SLIVER and ADMANT tokens capped by
 * DataService settings, plus a GODPOINT token capped at Integer.MAX_VALUE. Add and subtract calls
 * lock the map and go to Token, a TransactionIntProperty working inside the caller's
 * PlayerTransaction. Its modifyValue applies each delta and pushes the new total to the player
 * through broadCastCurrencyChange. init rebuilds balances from the layout that toClientBytes
 * writes.
 */
package com.xy.item;

import com.xy.data.DataService;
import com.xy.def.RewardType;
import com.xy.world.player.Player;
import com.xy.world.sync.IntSync;

import gnu.trove.map.hash.TByteObjectHashMap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import jif.net.ClientTransfer;
import jif.transaction.NoEnoughValueException;
import jif.transaction.TransactionIntProperty;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 货币管理
 * 
 * 
 */
public class TokenManager implements ClientTransfer
{

	/**
	 * Written as the first int by toClientBytes; init reads it back and ignores it.
	 */
	private final int					version	= 1;

	private final static Logger			log		= LoggerFactory
														.getLogger(TokenManager.class);

	/**
	 * Keyed by RewardType.getValue() and null until initPlayer runs, so most methods need
	 * initPlayer or init to have been called first.
	 */
	private TByteObjectHashMap<Token>	tokens;

	private Player						owner;

	public TokenManager()
	{
	};

	public void initPlayer(Player player)
	{
		owner = player;
		// Each call replaces the map, so any balances held before are discarded.
		tokens = new TByteObjectHashMap<Token>();
		// 金
		Token token = new Token(RewardType.GOLD,
				DataService.settings.getGold_limit());
		tokens.put(RewardType.GOLD.getValue(), token);

		// 礼券
		token = new Token(RewardType.DIAMOND_BIND,
				DataService.settings.getDiamond_bind_limit());
		tokens.put(RewardType.DIAMOND_BIND.getValue(), token);

		token = new Token(RewardType.DIAMOND_UNBIND,
				DataService.settings.getDiamond_limit());
		tokens.put(RewardType.DIAMOND_UNBIND.getValue(), token);

		// 银两
		token = new Token(RewardType.SLIVER,
				DataService.settings.getSilver_limit());
		tokens.put(RewardType.SLIVER.getValue(), token);

		// 精钢
		token = new Token(RewardType.ADMANT,
				DataService.settings.getAdamant_limit());
		tokens.put(RewardType.ADMANT.getValue(), token);
		
		//侠名
        token = new Token(RewardType.GODPOINT);
        tokens.put(RewardType.GODPOINT.getValue(), token);
	}

	@Override
	public byte[] toClientBytes()
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try
		{
			dos.writeInt(version);
			// Layout is a version int, then a token count int, then for each token a type byte, a
			// cap int and a value int as Token.write produces them; init and Token.read expect
			// exactly this order.
			dos.writeInt(tokens.size());
			for (Token token : tokens.valueCollection())
			{
				token.write(dos);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return baos.toByteArray();
	}

	public void init(byte[] bytes, Object owner)
	{
		// Defaults are seeded first, so an empty byte array still leaves the full default set of
		// tokens.
		initPlayer((Player) owner);
		if (bytes.length == 0)
			return;

		ByteArrayInputStream bis = new ByteArrayInputStream(bytes);

		DataInputStream dis = new DataInputStream(bis);

		try
		{
			// Saved data replaces the defaults entirely, saved caps included, and a type missing
			// from the bytes is not restored. If reading fails partway, only the tokens read so
			// far remain.
			tokens.clear();
			// 版本号
			dis.readInt();
			int count = dis.readInt();
			for (int i = 0; i < count; i++)
			{
				Token token = new Token();
				token.read(dis);
				tokens.put(token.getType().getValue(), token);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void broadCastCurrencyChange(int value, RewardType type)
	{
		// Nothing is sent unless isConnectUnit is set. Otherwise each listed currency type maps to
		// its own IntSync id carrying the new total, and other types send nothing.
		if (owner.isConnectUnit)
		{
			switch (type)
			{
				case GOLD:
					owner.addSync(new IntSync(8,
									value, true, false));
					break;
				case DIAMOND_BIND:
					owner.addSync(new IntSync(7,
									value, true, false));
					break;
				case DIAMOND_UNBIND:
					owner.addSync(new IntSync(
									6,
									value, true, false));
					break;
				case SLIVER:
					owner.addSync(new IntSync(9,
									value, true, false));
					break;
				case ADMANT:
					owner.addSync(new IntSync(10,
									value, true, false));
					break;
				case GODPOINT:
                    owner.addSync(new IntSync(12, value, true,false));
                    break;
				case PRESTIGE:
					owner.addSync(new IntSync(11,
									value, true, false));
					break;
				default:
					break;
			}
		}
	}

	public void setTokenCurrency(RewardType type, int value)
	{
		// Sets the balance directly, outside any transaction. A missing type gets a new token
		// capped at Integer.MAX_VALUE rather than a settings cap.
		if (tokens.containsKey(type.getValue()))
		{
			tokens.get(type.getValue()).setValue(value);
		}
		else
		{
			Token token = new Token(type);
			tokens.put(type.getValue(), token);
			tokens.get(type.getValue()).setValue(value);
		}
	}

	public void addTokenCurrency(RewardType type, int value,
			PlayerTransaction tx, boolean notify)
	{
		synchronized (tokens)
		{
			// Zero or negative amounts are ignored without any error.
			if (value > 0)
			{
				if (tokens.containsKey(type.getValue()))
					tokens.get(type.getValue()).add(value, tx, notify);
				else
				{
					// A missing type is created with an Integer.MAX_VALUE cap, then the method
					// calls itself and the second pass finds the token and adds. The nested
					// synchronized on the same map cannot block, because Java monitors are
					// reentrant.
					Token token = new Token(type);
					tokens.put(type.getValue(), token);
					addTokenCurrency(type, value, tx, notify);
				}
			}
		}
	}

	/**
	 * 扣除相应类型值
	 * 
	 * @param type
	 * @param value
	 * @param tx
	 * @param notify
	 * @throws NoEnoughValueException
	 *             if not enough
	 */
	public void decTokenCurrency(RewardType type, int value,
			PlayerTransaction tx, boolean notify) throws NoEnoughValueException
	{
		synchronized (tokens)
		{
			if (value > 0)
			{
				// Unlike add, a missing type throws IllegalArgumentException. A short balance
				// comes out as NoEnoughValueException from Token.dec.
				if (tokens.containsKey(type.getValue()))
					tokens.get(type.getValue()).dec(value, tx, notify);
				else
				{
					throw new IllegalArgumentException();
				}
			}
		}
	}

	/**
	 * 扣除相应类型值,无异常返回
	 * 
	 * @param type
	 * @param value
	 * @param tx
	 * @param notify
	 */
	public int decTokenCurrencyWithoutException(RewardType type, int value,
			PlayerTransaction tx, boolean notify)
	{
		synchronized (tokens)
		{
			if (value > 0)
			{
				// Returns whatever decWithoutException reports; a missing type or a non-positive
				// amount returns 0.
				if (tokens.containsKey(type.getValue()))
					return tokens.get(type.getValue()).decWithoutException(
							value, tx, notify);
				else
				{
					return 0;
				}
			}
		}
		return 0;
	}

	/**
	 * 获得相应货币数值
	 * 
	 * @param type
	 * @return
	 */
	public int getCurrency(RewardType type)
	{
		// A missing type reads as 0, so callers cannot tell an absent token from an empty one.
		if (tokens.get(type.getValue()) != null)
			return tokens.get(type.getValue()).getValue();
		return 0;
	}

	/**
	 * 移除相应货币
	 * 
	 * @param type
	 */
	public void remove(RewardType type)
	{
		synchronized (tokens)
		{
			if (tokens.containsKey(type.getValue()))
			{
				tokens.remove(type.getValue());
			}
		}
	}

	/**
	 * 是否有货币类型
	 * 
	 * @param type
	 * @return
	 */
	public boolean containsType(RewardType type)
	{
		return tokens.containsKey(type.getValue());
	}

	/**
	 * An inner class, so modifyValue can reach the enclosing manager's broadcast; value and
	 * maxValue come from TransactionIntProperty.
	 */
	class Token extends TransactionIntProperty
	{
		private RewardType	type;

		/**
		 * Used by init before read, which then overwrites the type and this Integer.MAX_VALUE cap.
		 */
		public Token()
		{
			super();
			this.setMaxValue(Integer.MAX_VALUE);
		}

		public Token(RewardType type)
		{
			super();
			this.type = type;
			this.setMaxValue(Integer.MAX_VALUE);
		}

		public Token(RewardType type, int maxValue)
		{
			super();
			this.type = type;
			this.setMaxValue(maxValue);
		}

		public RewardType getType()
		{
			return type;
		}
		
		@Override
		public int getValue() {
			return value;
		}

		@Override
		protected void modifyValue(int value, boolean notify, String cause)
		{
			// The argument is a delta, not a new value: with 100 held and -30 applied, 70 is left
			// and 70 is broadcast. The broadcast happens whatever notify says.
			this.value += value;
			TokenManager.this.broadCastCurrencyChange(this.value, type);
		}

		public void read(DataInputStream stream) throws IOException
		{
			// The read order must mirror write: type byte, then cap, then value.
			type = RewardType.getType(stream.readByte());
			maxValue = stream.readInt();
			value = stream.readInt();
		}

		public void write(DataOutputStream stream) throws IOException
		{
			stream.writeByte(this.getType().getValue());
			stream.writeInt(this.getMaxValue());
			stream.writeInt(this.getValue());
		}
	}

	@Override
	public TokenManager clone()
	{
		// The copy is bound to the same owner and starts from fresh defaults. It then takes every
		// entry of this map, which overrides the defaults for matching types.
		TokenManager me = new TokenManager();
		me.initPlayer(owner);
		me.tokens.putAll(tokens);
		return me;
	}
}
