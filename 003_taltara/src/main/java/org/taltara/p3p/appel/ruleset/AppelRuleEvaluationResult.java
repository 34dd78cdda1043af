package org.taltara.p3p.appel.ruleset;

import org.taltara.p3p.document.Policy;

/**
 * Represents the result of evaluating a single rule.
 * 
 * This is exclusively used for internal use by rules objects and by ruleset
 * evaluation results.
 */
class AppelRuleEvaluationResult {
	
	private Policy policyThatTriggeredTheRule;
	private AppelRule rule;
	
	/**
	 * Only the policy is stored; behavior, prompt behavior, description and persona are read from
	 * the rule on each call, so behavior lookups can still throw InvalidRulesetException.
	 */
	AppelRuleEvaluationResult (AppelRule ruleThatGeneratedThisInstance,
	                           Policy policyThatTriggeredTheRule) {
		rule = ruleThatGeneratedThisInstance;
		this.policyThatTriggeredTheRule = policyThatTriggeredTheRule;
	}
	
	AppelBehavior getBehavior ()
	throws InvalidRulesetException {
		return rule.getBehavior ();
	}
	
	PromptBehavior getPromptBehavior ()
	throws InvalidRulesetException {
		return rule.getPromptBehavior ();
	}
	
	Policy getPolicyThatTriggeredTheRule () {
		return policyThatTriggeredTheRule;
	}
	
	String getRuleDescription () {
		return rule.getDescription ();
	}
	
	/**
	 * Returns the persona of the <code>AppelRule</code> instance
	 * that according to this <code>AppelRuleEvaluationResult</code>
	 * instance <b>has</b> fired.
	 * 
	 * @return instance of <code>Persona</code> or <code>null</code>
	 * 		   if no persona is associated to the given
	 * 		   <code>AppelRule</code>.
	 */
	Persona getPersona () {
		return rule.getPersona ();
	}
	
}
