/*
 * Starts a new game by shuffling the cell numbers into a random solvable layout. getRandomArray
 * fills a flat array with 1..n-1 followed by a blank 0, applies 49 random swaps, and fixes the
 * parity when isValidPermutation reports an unsolvable order. setupNovoJogo then walks the array
 * and moves the piece whose number matches each non-zero value to that cell. The blank cell gets
 * no piece.
 */
package br.com.dormelor.board.game;

import br.com.dormelor.board.infra.math.Vector2;

import java.util.Random;

public class EstrategiaEmbaralhar implements EstrategiaNovoJogo {

    @Override
    public void setupNovoJogo(Game jogo) {
        //estratégia de embaralhar o conteudo

        byte[] numbers = getRandomArray(jogo.rows * jogo.columns
                , false);

        for (int i = 0; i < numbers.length; i++) {
            if (numbers[i] != 0) {
                // The flat index is turned into a grid cell. With 3 columns, index 5 gives row 1
                // and column 2.
                int row = i / jogo.columns;
                int column = i % jogo.columns;
                // This is a linear search, and only the first piece with a matching number is
                // moved.
                for (int j = 0; j < jogo.piecesn; j++) {
                    Piece aPiece = jogo.pieces[j];
                    if (aPiece.number == numbers[i]) {
                        Vector2 newPosition = new Vector2(column, row);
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

        // When keepZeroInCorner is false, every index, including the blank's, can take part in a
        // swap.
        final int maxNumberToSwap = keepZeroInCorner ? size - 1 : size;

        Random rnd = new Random();
        // The loop runs 49 times, for i from 49 down to 1.
        for (i = 49; i > 0; i--) {
            int rand1 = rnd.nextInt(maxNumberToSwap);
            int rand2 = rnd.nextInt(maxNumberToSwap);
            // When both draws are equal, rand2 is drawn again from the range rand1 to
            // maxNumberToSwap-1.
            if (rand1 == rand2) {
                if (rand2 < maxNumberToSwap << 1) {
                    rand2 = rnd.nextInt(maxNumberToSwap - rand1) + rand1;
                } else {
                    rand2 = rnd.nextInt(rand1);
                }
            }
            swap(rand1, rand2, numbers);
        }
        // swapping two non-blank tiles flips the parity and makes the board solvable
        if (!isValidPermutation(numbers)) {
            // Only one cell holds 0, so if either of the first two cells is blank, cells 2 and 3
            // must both be non-blank. This needs at least 4 cells.
            if (numbers[0] != 0 && numbers[1] != 0) {
                swap(0, 1, numbers);
            } else {
                swap(2, 3, numbers);
            }

        }
        return numbers;
    }

    // solvable when the inversion count (plus the blank's row on even-width boards) is even
    private boolean isValidPermutation(byte[] numbers) {
        int numOfNumbers = numbers.length;

        // The board width is taken from the square root of the cell count, so 9 cells give a width
        // of 3.
        int dim = (int) Math.sqrt(numOfNumbers);

        int inversions = 0;
        for (int i = 0; i < numOfNumbers; i++) {
            byte iTile = numbers[i];
            if (iTile != 0) {
                for (int j = i + 1; j < numbers.length; j++) {
                    byte jTile = numbers[j];
                    if (jTile != 0 && jTile < iTile)
                        inversions++;
                }
            } else {
                // On an even-width board, the blank adds its 1-based row. On a 4x4 board, a blank
                // at index 13 adds 13/4+1 = 4.
                if ((dim & 1) == 0) {
                    inversions += i / dim + 1;
                }
            }
        }
        // An even total means the layout is solvable.
        return (inversions & 1) == 1 ? false : true;
    }

    private void swap(int rand1, int rand2, byte[] numbers) {
        byte aux = numbers[rand1];
        numbers[rand1] = numbers[rand2];
        numbers[rand2] = aux;
    }
}
