/*
 * Content server stand-in op (see contentserver.ContentServer): a picture verification code.
 */
package contentserver.ops;

import contentserver.Call;
import contentserver.Op;
import contentserver.Reply;
import contentserver.Store;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Base64;

import javax.imageio.ImageIO;

/**
 * Issues a new four-digit code and answers its picture (PNG, Base64) under image.
 */
public class getVerifyCode extends Op {

    @Override
    public Reply handle(Call call, Store store) {
        String code = store.newVerifyCode();
        try {
            BufferedImage img = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, 80, 30);
            g.setColor(Color.BLACK);
            g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 20));
            g.drawString(code, 12, 22);
            g.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(img, "png", png);
            return Reply.ok().add("image", Base64.getEncoder().encodeToString(png.toByteArray()));
        } catch (Exception e) {
            return Reply.error("-1");
        }
    }
}
