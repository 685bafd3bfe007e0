/*
 * Compresses and decompresses bytes with LZW using fixed 12-bit codes packed high bit first.
 * compress grows a hashed dictionary of (prefix code, next byte) pairs from code 256, emits each
 * longest match through output_code, then writes MAX_VALUE as the end marker and a zero code.
 * decompress pulls codes through input_code, rebuilds the same entries indexed directly by code
 * and unwinds each string backwards on decode_stack. The static byte-array helpers make a fresh
 * instance per call and return null on any exception.
 */
package jif.util.lzw;

import com.xy.log.SLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LZW {

	private static final int BITS = 12;

	private static final int HASHING_SHIFT = BITS - 8;
	private static final int MAX_VALUE = (1 << BITS) - 1;
	private static final int MAX_CODE = MAX_VALUE - 1;
	private static final int TABLE_SIZE = 5021;
	private static final int EOF = -1;

	private InputStream input = null;
	private OutputStream output = null;
	private int output_bit_count = 0;
	private int output_bit_buffer = 0;

	private short[] code_value = new short[TABLE_SIZE];
	private short[] prefix_code = new short[TABLE_SIZE];
	private short[] append_character = new short[TABLE_SIZE];

	LZW(InputStream input, OutputStream output) {
		this.input = input;
		this.output = output;
	}

	public void compress() throws IOException {
		short next_code = 0;
		short character = 0;
		short string_code = 0;
		short index = 0;

		next_code = 256;

		for (short i = 0; i < TABLE_SIZE; i++) {
			code_value[i] = -1;
		}

		string_code = (short) input.read();
		// For input "ABAB" the loop adds 256 = AB and 257 = BA and emits 65 and 66, then 256 after
		// the loop.
		while ((character = (short) input.read()) != EOF) {
			index = find_match(string_code, character);
			if (code_value[index] != -1) {
				string_code = code_value[index];
			} else {
				if (next_code <= MAX_CODE) {
					code_value[index] = next_code++;
					prefix_code[index] = string_code;
					append_character[index] = character;
				}
				output_code(string_code);
				string_code = character;
			}
		}

		if (string_code != EOF) {
			output_code(string_code);
		}
		output_code((short) MAX_VALUE);
		// The extra zero code pushes the end marker's last bits out as whole bytes.
		output_code((short) 0);
	}

	private short find_match(short hash_prefix, short hash_character) {
		int index = 0;
		int offset = 0;

		// The byte is shifted left four bits and XORed with the prefix; collisions probe downward
		// by offset, wrapping at TABLE_SIZE, until an empty slot or the same pair turns up.
		index = (hash_character << HASHING_SHIFT) ^ hash_prefix;
		if (index == 0) {
			offset = 1;
		} else {
			offset = TABLE_SIZE - index;
		}
		while (true) {
			if (code_value[index] == -1) {
				return (short) index;
			}
			if (prefix_code[index] == hash_prefix
					&& append_character[index] == hash_character) {
				return (short) index;
			}

			index -= offset;
			if (index < 0) {
				index += TABLE_SIZE;
			}
		}
	}

	private void output_code(short code) {
		// Places the code just below the pending bits at the top of the buffer; the first code
		// writes one byte and leaves 4 bits pending.
		output_bit_buffer |= code << (32 - BITS - output_bit_count);
		output_bit_count += BITS;

		while (output_bit_count >= 8) {
			try {
				output.write(output_bit_buffer >> 24);
			} catch (java.io.IOException ioe) {
				SLog.info("IOException in output_code()");
				System.exit(1);
			}
			output_bit_buffer <<= 8;
			output_bit_count -= 8;
		}
	}

	int[] decode_stack = new int[4000];
	int decode_stack_ptr = 0;

	public void decompress() throws IOException {
		short next_code = 256;
		short old_code = (short) input_code();
		int character = old_code;
		// An end marker as the first code means empty input.
		if (old_code == MAX_VALUE) {
			return;
		}
		// Otherwise the first code is always a literal byte.
		output.write(old_code);
		short new_code;
		while ((new_code = (short) input_code()) != MAX_VALUE) {
			int string_ptr;
			// A code not yet defined can only be the previous string plus its own first byte, so
			// that string is pushed on top of its first byte.
			if (new_code >= next_code) {
				decode_stack[decode_stack_ptr] = character;
				string_ptr = decode_string(decode_stack, decode_stack_ptr + 1,
						old_code);
			} else
				string_ptr = decode_string(decode_stack, decode_stack_ptr,
						new_code);
			// The stack top is the string's first byte, needed for the next dictionary entry.
			character = decode_stack[string_ptr];
			while (string_ptr >= 0) {
				output.write(decode_stack[string_ptr]);
				string_ptr--;
			}
			if (next_code <= MAX_CODE) {
				prefix_code[next_code] = old_code;
				append_character[next_code] = (short) character;
				next_code++;
			}
			old_code = new_code;
		}
	}

	int decode_string(int[] buffer, int ptr, int code) {
		int i = 0;
		// Follows prefix links, pushing appended bytes so the string lies reversed, until a
		// literal below 256 remains; more than MAX_CODE steps throws.
		while (code > 0xFF) {
			buffer[ptr] = (char) append_character[code];
			ptr++;
			code = prefix_code[code];
			if (i++ >= MAX_CODE)
				throw new IllegalArgumentException();
		}
		buffer[ptr] = code;
		return ptr;
	}

	int input_bit_count = 0;
	int input_bit_buffer = 0;

	int input_code() throws IOException {
		// Refills until over 24 bits are buffered, so a full 12-bit code can be taken from the
		// top; the final mask drops sign bits from the shift.
		while (input_bit_count <= 24) {
			int c = input.read() & 0x000000FF;
			input_bit_buffer |= c << (24 - input_bit_count);
			input_bit_count += 8;
		}
		int return_value = input_bit_buffer >> (32 - BITS);
		input_bit_buffer <<= BITS;
		input_bit_count -= BITS;
		return(return_value & 0x0FFF);
	}
	
	public static byte[] compress(byte[] data) {
		try {
			ByteArrayInputStream bis = new ByteArrayInputStream(data);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			LZW lzw = new LZW(bis, bos);
			lzw.compress();
			return bos.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static byte[] decompress(byte[] data) {
		try {
			ByteArrayInputStream bis = new ByteArrayInputStream(data);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			LZW lzw = new LZW(bis, bos);
			lzw.decompress();
			return bos.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
