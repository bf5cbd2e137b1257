package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads and writes the binary data, save and record formats: one object serves one direction,
 * with the big-endian layout of DataInput and DataOutput.
 */
public class SaveReader {

	private DataInputStream in;
	private DataOutputStream out;
	private ByteArrayOutputStream bytes;

	/**
	 * A reader of the stream.
	 */
	public SaveReader(InputStream stream) {
		this.in = new DataInputStream(stream);
	}

	/**
	 * A writer into memory; toByteArray() gives what was written.
	 */
	public SaveReader() {
		this.bytes = new ByteArrayOutputStream();
		this.out = new DataOutputStream(this.bytes);
	}

	public byte[] toByteArray() {
		return this.bytes.toByteArray();
	}

	public byte readByte() throws IOException {
		return this.in.readByte();
	}

	public short readShort() throws IOException {
		return this.in.readShort();
	}

	public int readInt() throws IOException {
		return this.in.readInt();
	}

	public long readLong() throws IOException {
		return this.in.readLong();
	}

	public String readString() throws IOException {
		return this.in.readUTF();
	}

	public boolean readBoolean() throws IOException {
		return this.in.readBoolean();
	}

	public void writeByte(int v) throws IOException {
		this.out.writeByte(v);
	}

	public void writeShort(int v) throws IOException {
		this.out.writeShort(v);
	}

	public void writeInt(int v) throws IOException {
		this.out.writeInt(v);
	}

	public void writeLong(long v) throws IOException {
		this.out.writeLong(v);
	}

	public void writeString(String s) throws IOException {
		this.out.writeUTF(s);
	}

	public void writeBoolean(boolean v) throws IOException {
		this.out.writeBoolean(v);
	}
}
