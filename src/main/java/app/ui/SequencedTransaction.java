/*
 * Orders transactions like the superclass but breaks ties by creation order. When the superclass
 * comparison returns 0, the instance created first sorts first, using a sequence taken from a
 * static counter.
 */
package app.ui;

public final class SequencedTransaction extends Transaction implements Comparable {
    private static int nextSequence=0;
    private int sequence=SequencedTransaction.nextSequence++;
    protected SequencedTransaction(final Position position) {
        super(position);
    }
    public final int compareTo(final Object arg0) {
        int defaultResult;
        if((defaultResult=super.compareTo(arg0))==0) {
            final SequencedTransaction transaction=(SequencedTransaction)arg0;
            defaultResult=this.sequence-transaction.sequence;
        }
        return defaultResult;
    }
}
