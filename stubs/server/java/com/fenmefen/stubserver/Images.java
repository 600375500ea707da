/*
 * Stand-in for the app's backend server: the pictures it serves that nobody uploaded, made on
 * request as small PNGs. "img/avatar_<id>.png" is a doctor's or patient's head picture (a plain
 * square in a colour of its own); "img/qrcode_<id>.png" is the QR card of getDRCodeDoctor, a grid
 * drawn from the text the card stands for (StubServer.qrCodeText), not a scannable code.
 */
package com.fenmefen.stubserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

class Images {

	static final String FOLDER = "img";

	static String avatarPath(String id) {
		return FOLDER + "/avatar_" + id + ".png";
	}

	static String qrCodePath(String id) {
		return FOLDER + "/qrcode_" + id + ".png";
	}

	/** Makes (and keeps) the picture of an img/ path; null for a name it does not know. */
	static Store.FileEntry make(Store store, String path) {
		String name = path.substring(FOLDER.length() + 1);
		byte[] png;
		if (name.startsWith("avatar_") && name.endsWith(".png")) {
			png = avatar(name.hashCode());
		} else if (name.startsWith("qrcode_") && name.endsWith(".png")) {
			png = grid(("doctor.doctorId=" + name.substring(7, name.length() - 4)).hashCode());
		} else {
			return null;
		}
		Store.FileEntry entry = new Store.FileEntry(png, "image/png");
		store.files.put(path, entry);
		return entry;
	}

	/** 64 x 64, a colour from the seed with a lighter square in the middle. */
	private static byte[] avatar(int seed) {
		int size = 64;
		int r = 80 + (seed & 0x7f), g = 80 + ((seed >> 8) & 0x7f), b = 80 + ((seed >> 16) & 0x7f);
		int[][] rgb = new int[size][size];
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				boolean inner = x >= 20 && x < 44 && y >= 14 && y < 38;
				rgb[y][x] = inner ? 0xf0f0f0 : (r << 16) | (g << 8) | b;
			}
		}
		return png(rgb);
	}

	/** 25 x 25 modules of 6 pixels, three corner squares and the rest from the seed. */
	private static byte[] grid(int seed) {
		int modules = 25, scale = 6, size = modules * scale;
		long state = seed;
		boolean[][] dark = new boolean[modules][modules];
		for (int y = 0; y < modules; y++) {
			for (int x = 0; x < modules; x++) {
				state = state * 6364136223846793005L + 1442695040888963407L;
				dark[y][x] = ((state >>> 33) & 1) == 1;
			}
		}
		int[][] corners = { { 0, 0 }, { modules - 7, 0 }, { 0, modules - 7 } };
		for (int[] c : corners) {
			for (int y = 0; y < 7; y++) {
				for (int x = 0; x < 7; x++) {
					boolean ring = x == 0 || y == 0 || x == 6 || y == 6;
					boolean core = x >= 2 && x <= 4 && y >= 2 && y <= 4;
					dark[c[1] + y][c[0] + x] = ring || core;
				}
			}
		}
		int[][] rgb = new int[size][size];
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				rgb[y][x] = dark[y / scale][x / scale] ? 0x000000 : 0xffffff;
			}
		}
		return png(rgb);
	}

	/** An 8-bit RGB PNG of the rows. */
	private static byte[] png(int[][] rgb) {
		int height = rgb.length, width = rgb[0].length;
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int[] row : rgb) {
			raw.write(0);
			for (int p : row) {
				raw.write((p >> 16) & 0xff);
				raw.write((p >> 8) & 0xff);
				raw.write(p & 0xff);
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw.toByteArray());
		deflater.finish();
		ByteArrayOutputStream packed = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		while (!deflater.finished()) {
			packed.write(buffer, 0, deflater.deflate(buffer));
		}
		deflater.end();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0x89);
		out.writeBytes("PNG\r\n\u001a\n".getBytes(StandardCharsets.ISO_8859_1));
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		writeInt(header, width);
		writeInt(header, height);
		header.writeBytes(new byte[] { 8, 2, 0, 0, 0 });
		chunk(out, "IHDR", header.toByteArray());
		chunk(out, "IDAT", packed.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] name = type.getBytes(StandardCharsets.ISO_8859_1);
		writeInt(out, data.length);
		out.writeBytes(name);
		out.writeBytes(data);
		CRC32 crc = new CRC32();
		crc.update(name);
		crc.update(data);
		writeInt(out, (int) crc.getValue());
	}

	private static void writeInt(ByteArrayOutputStream out, int value) {
		out.write((value >>> 24) & 0xff);
		out.write((value >>> 16) & 0xff);
		out.write((value >>> 8) & 0xff);
		out.write(value & 0xff);
	}
}
