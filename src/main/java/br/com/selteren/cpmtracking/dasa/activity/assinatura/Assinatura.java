/*
 * Captures a handwritten signature. Quadro keeps the stroke in progress in a Path and, when the
 * finger lifts, paints it onto an offscreen Bitmap. onDraw paints that Bitmap and then the
 * in-progress Path on top. confirmar refuses an empty board, compresses the Bitmap to a
 * timestamped PNG under getFilesDir, and returns its absolute path as "arquivo". Because
 * onSizeChanged recreates the Bitmap blank, a resize or rotation clears the drawing.
 */
package br.com.selteren.cpmtracking.dasa.activity.assinatura;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import br.com.selteren.cpmtracking.dasa.R;
import br.com.selteren.cpmtracking.dasa.activity.base.BaseActivity;

/**
 * Quadro de assinatura: o dedo desenha num Bitmap; confirmar grava um PNG no armazenamento do app
 * e devolve "arquivo" (caminho) com RESULT_OK.
 */
public class Assinatura extends BaseActivity {

    private Quadro quadro;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assinatura);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Assinatura");
        setSupportActionBar(toolbar);
        quadro = findViewById(R.id.quadroAssinatura);
        findViewById(R.id.btnLimpar).setOnClickListener(v -> quadro.limpar());
        findViewById(R.id.btnConfirmar).setOnClickListener(v -> confirmar());
    }

    private void confirmar() {
        // vazio turns false only when a stroke is committed on finger lift, so a stroke still
        // being drawn does not count.
        if (quadro.vazio) {
            msg("Assine no quadro antes de confirmar.");
            return;
        }
        // The millisecond timestamp gives each save its own file name.
        File arquivo = new File(getFilesDir(), "assinatura_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(arquivo)) {
            // PNG is lossless, so the quality value 100 is ignored.
            quadro.bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            msg("Não foi possível salvar a assinatura.");
            // On a write failure no result is set and the screen stays open for another try.
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("arquivo", arquivo.getAbsolutePath()));
        finish();
    }

    /** A área onde se assina: traços pretos sobre fundo branco, guardados num Bitmap. */
    public static class Quadro extends View {

        private final Paint tinta = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path traco = new Path();
        /**
         * Created in onSizeChanged, so it is null until the view is first laid out.
         */
        private Bitmap bitmap;
        private Canvas canvas;
        boolean vazio = true;

        public Quadro(Context context, AttributeSet attrs) {
            super(context, attrs);
            tinta.setColor(Color.BLACK);
            tinta.setStyle(Paint.Style.STROKE);
            // The width is in dp: 6 times the display density, e.g. 18 pixels at density 3.
            tinta.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
            tinta.setStrokeCap(Paint.Cap.ROUND);
            tinta.setStrokeJoin(Paint.Join.ROUND);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // Math.max avoids a zero dimension, which createBitmap rejects.
            bitmap = Bitmap.createBitmap(Math.max(w, 1), Math.max(h, 1), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            limpar();
        }

        void limpar() {
            traco.reset();
            // Before the first layout canvas is null, so only the path and the flag are reset.
            if (canvas != null)
                canvas.drawColor(Color.WHITE);
            vazio = true;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas c) {
            if (bitmap != null)
                c.drawBitmap(bitmap, 0, 0, null);
            c.drawPath(traco, tinta);
        }

        @Override
        public boolean onTouchEvent(MotionEvent e) {
            // Returning true on ACTION_DOWN is what makes the view receive the following MOVE and
            // UP events.
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    traco.moveTo(e.getX(), e.getY());
                    break;
                case MotionEvent.ACTION_MOVE:
                    traco.lineTo(e.getX(), e.getY());
                    break;
                case MotionEvent.ACTION_UP:
                    traco.lineTo(e.getX(), e.getY());
                    // A lift before layout leaves vazio true, since nothing reached the Bitmap.
                    if (canvas != null) {
                        canvas.drawPath(traco, tinta);
                        vazio = false;
                    }
                    traco.reset();
                    break;
                default:
                    // Other actions, such as ACTION_CANCEL, are not consumed and cause no redraw.
                    return false;
            }
            invalidate();
            return true;
        }
    }
}
