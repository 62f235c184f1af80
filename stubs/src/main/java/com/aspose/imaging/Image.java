// Stand-in for the commercial Aspose.Imaging library: a raster image loaded, resized and saved
// again in its own format, through javax.imageio.
package com.aspose.imaging;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class Image {

	private BufferedImage _image;

	private final String _formatName;

	private Image(BufferedImage image, String formatName) {
		_image = image;
		_formatName = formatName;
	}

	/**
	 * Reads an image in any format javax.imageio reads; throws IllegalArgumentException for
	 * anything else.
	 */
	public static Image load(InputStream in) throws IOException {
		try (ImageInputStream input = ImageIO.createImageInputStream(in)) {
			Iterator<ImageReader> readers = input == null ? null : ImageIO.getImageReaders(input);
			if (readers == null || !readers.hasNext()) {
				throw new IllegalArgumentException("Unsupported image format");
			}
			ImageReader reader = readers.next();
			try {
				reader.setInput(input);
				return new Image(reader.read(0), reader.getFormatName());
			} finally {
				reader.dispose();
			}
		}
	}

	public void dispose() {
		if (_image != null) {
			_image.flush();
			_image = null;
		}
	}

	public int getHeight() {
		return _image.getHeight();
	}

	public int getWidth() {
		return _image.getWidth();
	}

	public void resize(int width, int height) {
		int type = _image.getColorModel().hasAlpha() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB;
		BufferedImage resized = new BufferedImage(width, height, type);
		Graphics2D graphics = resized.createGraphics();
		try {
			graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			graphics.drawImage(_image, 0, 0, width, height, null);
		} finally {
			graphics.dispose();
		}
		_image.flush();
		_image = resized;
	}

	/** Writes the image in the format it was read in. */
	public void save(OutputStream out) throws IOException {
		if (!ImageIO.write(_image, _formatName, out)) {
			throw new IOException("No writer for " + _formatName);
		}
	}
}
