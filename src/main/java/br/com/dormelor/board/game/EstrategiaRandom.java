/*
 * Shuffles the pieces the same way as EstrategiaEmbaralhar but skips the parity check. Whatever
 * order the 49 random swaps produce is used as it is. Each non-zero value at flat index i moves
 * the piece with that number to column i % columns and row i / columns.
 */
package br.com.dormelor.board.game;

import br.com.dormelor.board.infra.math.Vector2;

import java.util.Random;

public class EstrategiaRandom implements EstrategiaNovoJogo {

    @Override
    public void setupNovoJogo(Game jogo) {
        //estratégia de embaralhar o conteudo

        byte[] numbers = getRandomArray(jogo.rows * jogo.columns
                ,false);

        for(int i=0;i<numbers.length;i++)
        {
            if(numbers[i]!=0)
            {
                // With 3 columns, index 7 gives row 2 and column 1.
                int row = i/jogo.columns;
                int column = i%jogo.columns;
                for(int j=0;j<jogo.piecesn;j++)
                {
                    Piece aPiece = jogo.pieces[j];
                    if(aPiece.number==numbers[i])
                    {
                        Vector2 newPosition = new Vector2(column,row);
                        aPiece.setPosition(newPosition);
                        break;
                    }
                }
            }

        }

    }

    private byte[] getRandomArray(int size, boolean keepZeroInCorner) {
        byte[] numbers = new byte[size];
        int i;
        for (i = 0; i < numbers.length - 1; i++) {
            numbers[i] = (byte) (i + 1);
        }
        numbers[size - 1] = 0;

        // With keepZeroInCorner set to false, the blank can end up in any cell.
        final int maxNumberToSwap = keepZeroInCorner?size-1:size;

        Random rnd = new Random();
        for (i = 49; i > 0; i--) {
            int rand1 = rnd.nextInt(maxNumberToSwap);
            int rand2 = rnd.nextInt(maxNumberToSwap);
            // Equal draws cause rand2 to be drawn again from rand1 up to maxNumberToSwap-1.
            if(rand1==rand2)
            {
                if(rand2<maxNumberToSwap<<1)
                {
                    rand2=rnd.nextInt(maxNumberToSwap-rand1)+rand1;
                }
                else
                {
                    rand2=rnd.nextInt(rand1);
                }
            }
            swap(rand1, rand2, numbers);
        }
        return numbers;
    }

    private void swap(int rand1, int rand2, byte[] numbers) {
        byte aux = numbers[rand1];
        numbers[rand1] = numbers[rand2];
        numbers[rand2] = aux;
    }
}
