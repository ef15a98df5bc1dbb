/*
 * Holds the two operands of a comparison and writes the comparison back as query text. The
 * operator code and the negation flag are passed to the inherited base class, which also supplies
 * isNegated and the operator's text.
 */
package com.raldaro.nitro.service.query.parser.ir;

/**
 * Qualifier comparing two operands with an operator, optionally negated.
 */
public class SimpleQualifier extends AbstractQualifier {
    private QualifierOperand mLHS;

    private QualifierOperand mRHS;

    public SimpleQualifier(QualifierOperand lhs, boolean applyNot,
            int operator, QualifierOperand rhs) {
        super(applyNot, operator);
        mLHS = lhs;
        mRHS = rhs;
    }

    public QualifierOperand getLHS() {
        return mLHS;
    }

    public QualifierOperand getRHS() {
        return mRHS;
    }

    @Override
    public String getText() {
        // '<operand> <not?> <operator> <operand>'
        StringBuilder sb = new StringBuilder();
        sb.append(getLHS().getText());
        sb.append(" ");
        // Negation is written as a separate '!' token between the left operand and the operator,
        // so a negated comparison of x and y renders as 'x ! <op> y'.
        if (this.isNegated()) {
            sb.append("! ");
        }
        sb.append(this.getOperatorText());
        sb.append(" ");
        sb.append(getRHS().getText());
        return sb.toString();
    }
}
