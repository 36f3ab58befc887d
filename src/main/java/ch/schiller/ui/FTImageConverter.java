package ch.schiller.ui;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Objects;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.scene.image.Image;
import javafx.scene.image.PixelReader;
import javafx.stage.Stage;

/**
 * Converts a given image into a raw framebuffer format with no headers.
 *
 * Named parameters:
 * <ul>
 * <li>--input: the image to convert (required)</li>
 * <li>--output: the target file (defaults to the input file name with ".bin" appended)</li>
 * <li>--format: "BGRA" for 32 bit BGRA, anything else for the 16 bit RGB553 screen format</li>
 * </ul>
 */
public final class FTImageConverter extends Application {
    /**
     * Named parameters are passed as --name=value.
     */
    public static void main(String[] args) throws IOException {
        Application.launch(args);
    }

    @Override
    public void start(Stage primaryStage) throws Exception {
        String inputFile = getParameters().getNamed().get("input");
        String outputFile = getParameters().getNamed().get("output");
        String format = getParameters().getNamed().get("format");
        if (inputFile == null) {
            System.err.println("No 'input' parameter specificed. Use --input=<myfile>");
            // No stage is ever shown, so the FX runtime is ended explicitly on both paths.
            Platform.exit();
            return;
        }

        if (outputFile == null) {
            // Example: /tmp/logo.png gives /tmp/logo.png.bin in the same directory.
            outputFile = Paths.get(inputFile).resolveSibling(Paths.get(inputFile).getFileName().toString() + ".bin").toString();
        }

        FTImageConverter converter = new FTImageConverter();
        Image image = new Image(Paths.get(inputFile).toUri().toString());
        byte[] data = null;

        if (Objects.equals(format, "BGRA")) {
            data = converter.convertToRawFBFormatBGRA(image);
        } else {
            data = converter.convertToRawFT1ScreenFormat553(image);
        }

        Files.write(Paths.get(outputFile), data);

        System.out.println("Output written to " + outputFile);
        Platform.exit();
    }

    /**
     * Writes two bytes per pixel and drops alpha. The first byte holds the top 5 blue bits with
     * the upper three bits always set. The second holds the top 5 red bits followed by the top 3
     * green bits.
     */
    public byte[] convertToRawFT1ScreenFormat553(Image image) {
        PixelReader pixelReader = image.getPixelReader();
        byte[] rawData = new byte[(int) (image.getWidth() * image.getHeight() * 2)];
        int idx = 0;
        for(int y = 0; y < image.getHeight(); y++) {
            for(int x = 0; x < image.getWidth(); x++) {
                int argb = pixelReader.getArgb(x, y);
                int r = (argb >> 19) & 0x1F;
                int g = (argb >> 13) & 0x07;
                int b = (argb >> 3) & 0x1F;
                // Example: 0xFF808080 gives r=16, g=4, b=16, which writes 0xF0 then 0x84. White
                // gives 0xFF 0xFF.
                rawData[idx++] = (byte) (0xE0 | b);
                rawData[idx++] = (byte) ((r << 3) | g);
            }
        }

        return rawData;
    }

    /**
     * Writes each 0xAARRGGBB pixel as four bytes in the order B, G, R, A.
     */
    public byte[] convertToRawFBFormatBGRA(Image image) {
        PixelReader pixelReader = image.getPixelReader();
        // The size is width * height * 4. Example: 800x480 gives 1536000 bytes.
        byte[] rawData = new byte[(int) (image.getWidth() * image.getHeight() * 4)];
        int idx = 0;
        for(int y = 0; y < image.getHeight(); y++) {
            for(int x = 0; x < image.getWidth(); x++) {
                int argb = pixelReader.getArgb(x, y);
                rawData[idx++] = (byte) (argb & 0xFF);
                rawData[idx++] = (byte) ((argb >> 8) & 0xFF);
                rawData[idx++] = (byte) ((argb >> 16) & 0xFF);
                // The arithmetic shift leaves sign bits above the alpha byte, but the byte cast
                // keeps only the low 8 bits.
                rawData[idx++] = (byte) (argb >> 24);
            }
        }

        return rawData;
    }

}
