/*
 * Background task that runs CDK's MolecularFormulaGenerator over a mass window built from the
 * tolerance rule and the element range of the element rule. Progress and cancellation are passed
 * on to the generator once run has created it. The found formulas stay in the task for getFormulas
 * after it finishes.
 */
package com.solleren.clusterfinder.desktop.mscalc;

import com.solleren.clusterfinder.taskcontrol.AbstractTask;
import com.solleren.clusterfinder.taskcontrol.TaskStatus;

import org.openscience.cdk.DefaultChemObjectBuilder;
import org.openscience.cdk.formula.MolecularFormulaGenerator;
import org.openscience.cdk.formula.MolecularFormulaRange;
import org.openscience.cdk.formula.rules.ElementRule;
import org.openscience.cdk.formula.rules.ToleranceRangeRule;
import org.openscience.cdk.interfaces.IMolecularFormulaSet;

/**
 * Generates every molecular formula within the element limits whose neutral mass lies within the
 * tolerance around the given mass.
 */
public class FormulaGeneratorTask extends AbstractTask {

    private final ElementRule elementRule;
    private final ToleranceRangeRule toleranceRule;
    private final double mass;
    /**
     * Null until run creates it; until then progress reads 0 and cancel only marks the task
     * itself.
     */
    private MolecularFormulaGenerator generator;
    /**
     * Null until generation completes, and it stays null after an error.
     */
    private IMolecularFormulaSet formulas;

    public FormulaGeneratorTask(ElementRule elementRule, ToleranceRangeRule toleranceRule, double mass) {
        this.elementRule = elementRule;
        this.toleranceRule = toleranceRule;
        this.mass = mass;
    }

    @Override
    public String getTaskDescription() {
        return "Generating molecular formulas for mass " + mass;
    }

    @Override
    public double getFinishedPercentage() {
        return generator == null ? 0.0 : generator.getFinishedPercentage();
    }

    @Override
    public void run() {
        setStatus(TaskStatus.PROCESSING);
        try {
            // ToleranceRangeRule parameters are {mass, absolute error}
            double tolerance = (Double) toleranceRule.getParameters()[1];
            MolecularFormulaRange range = (MolecularFormulaRange) elementRule.getParameters()[0];
            generator = new MolecularFormulaGenerator(DefaultChemObjectBuilder.getInstance(),
                    mass - tolerance, mass + tolerance, range);
            // Blocks until all formulas in the window are found or the generator is canceled.
            formulas = generator.getAllFormulas();
            // A canceled run is not set to FINISHED here.
            if (!isCanceled())
                setStatus(TaskStatus.FINISHED);
        } catch (Exception e) {
            // Any exception, including a wrong parameter type in the casts above, ends in ERROR
            // with its message kept.
            errorMessage = e.getMessage();
            setStatus(TaskStatus.ERROR);
        }
    }

    @Override
    public void cancel() {
        if (generator != null)
            generator.cancel();
        super.cancel();
    }

    public IMolecularFormulaSet getFormulas() {
        return formulas;
    }

    public double getMass() {
        return mass;
    }
}
