/*
 * Checks that APPEL rule expressions built from XML match, or refuse to match, the P3P policy
 * elements they are compared with. Each test parses an APPEL ruleset and a P3P policy from the
 * shared test directory with JDOM's SAXBuilder and walks down to fixed child positions by index.
 * It wraps the chosen XML elements as ElementExpression objects on the APPEL side and as
 * P3pElement objects on the P3P side, then asserts the result of matches, or of
 * P3pAttributeExpressions.match against raw JDOM attribute lists. The child indices hold only
 * while the test files keep their element order, so reordering elements in those files changes
 * what each assertion compares.
 */
package org.taltara.p3p.appel.ruleset;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.taltara.p3p.document.InvalidPolicyException;
import org.taltara.p3p.document.NoSuchPolicyException;
import org.taltara.p3p.document.P3PDocumentNotConstructableException;
import org.taltara.p3p.document.P3pElement;
import org.taltara.p3p.document.Policy;
import org.taltara.p3p.document.PolicyCollection;
import org.taltara.util.connective.NonsensicalMatchingException;

/**
 * Unit test for the creatin of an <code>ElementExpression</code> and the matching of P3P data to
 * these expression.
 * 
 */
public class P3pElementExpressionTest extends TestCase {

    /** The directory containing the test files. */
    private static final File testDir = AppelRuleTest.createTestDir();

    /**
     * @param arg0 name of the test
     */
    public P3pElementExpressionTest(String arg0) {
        // JUnit 3 keeps this name and, when the test runs, calls the public method of the same
        // name by reflection, so TestSuite builds one instance per test method through this
        // constructor.
        super(arg0);
    }

    /**
     * Lets a JUnit 3 text or GUI runner, or an enclosing suite, run every test in this class as
     * one unit.
     */
    public static Test suite() {
        // TestSuite(Class) collects every public void method whose name starts with "test".
        return new TestSuite(P3pElementExpressionTest.class);
    }

    public static void main(String arg[]) {
        // Starts JUnit's Swing runner, which opens a window, so running this class from main needs
        // a graphical display; headless runs should go through suite instead.
        junit.swingui.TestRunner.run(P3pElementExpressionTest.class);
    }

    // ///////////////////////////////////////////////////////////////////////
    // Tests
    // ///////////////////////////////////////////////////////////////////////

    /**
     * Test creation and matching against P3P elements.
     * 
     * @throws InvalidPolicyException
     * @throws InvalidRulesetException
     * @throws JDOMException
     * @throws NonsensicalMatchingException
     */
    public void testCreationAndMatching() throws InvalidPolicyException, InvalidRulesetException,
            JDOMException, NonsensicalMatchingException {

        // APPEL side
        File testFile = new File(testDir, "firstRuleRequestsFirstPolicy.appel");
        // The document root is the ruleset; all later navigation starts from it. In JDOM
        // getChildren returns only element children, so whitespace, text and comments in the file
        // never shift the indices used below.
        Element rulesetXml = new SAXBuilder().build(testFile).getRootElement();

        // the expressions
        Element ruleXml = (Element) ((Element) rulesetXml.getChildren().get(0)).getChildren().get(
                0);
        // ruleXml is the first element of the first element under the ruleset, policyXml is its
        // first child, recipientXml is the first child of that, and ourXml is the third child of
        // recipientXml.
        Element policyXml = (Element) ruleXml.getChildren().get(0);
        Element recipientXml = (Element) policyXml.getChildren().get(0);
        Element ourXml = (Element) recipientXml.getChildren().get(2);
        // ruleExpr and recipientExpr get a null father and so stand as top-level expressions,
        // while ourExpr is given recipientExpr as its father, linking the two expressions into one
        // chain.
        ElementExpression ruleExpr = ElementExpression.createForElementAndFather(ruleXml, null);
        ElementExpression recipientExpr = ElementExpression.createForElementAndFather(recipientXml,
                null);
        ElementExpression ourExpr = ElementExpression.createForElementAndFather(ourXml, recipientExpr);

        // P3P Side
        File policyFile = new File(testDir, "firstPolicy.p3p");
        // The policy is the second element child of the P3P document root, index 1, not the first.
        Element policyXml2 = (Element) new SAXBuilder().build(policyFile).getRootElement()
                .getChildren().get(1);
        // statement1Xml is the fourth child of the policy's third child, and ourXml2 is the first
        // child of statement1Xml.
        Element statement1Xml = (Element) ((Element) policyXml2.getChildren().get(2))
                .getChildren().get(3);
        Element ourXml2 = (Element) statement1Xml.getChildren().get(0);
        // The third argument, a Policy, is null in this test; only testAndOrNonAndNonOrConnectives
        // passes a real Policy here.
        P3pElement statement1Elt = P3pElement.createForElementAndFather(statement1Xml, null, null);
        // Although named recipientElt, this wraps ourXml2 and takes statement1Elt as father, so it
        // stands for the element inside the statement rather than the statement itself.
        P3pElement recipientElt = P3pElement.createForElementAndFather(ourXml2, statement1Elt,
                null);
        P3pElement policyElt = P3pElement.createForElementAndFather(policyXml2, null, null);
        
        // Matching
        Assert.assertTrue("<ours/> has not equal name to <ours/>", recipientElt.hasEqualName("ours"));
        // hasEqualName confirms that the index walk reached an element called ours before the
        // matching assertions rely on it; ourExpr must then accept that element.
        Assert.assertTrue("<ours/> does not match <ours/>", ourExpr.matches(recipientElt));
        // recipientExpr is compared with the enclosing statement1Elt, not with recipientElt, so
        // any match has to come from the ours element among the statement's children.
        Assert.assertTrue(
                "<recipient> element containing <ours/> with or-connective does not match <recipient> containing <ours/>.",
                recipientExpr.matches(statement1Elt));
        Assert.assertTrue(
                "<recipient> element containing <ours/> does not match <recipient> containing <ours/>.",
                recipientExpr.matches(statement1Elt));
        // The broadest check: the whole rule expression must accept the whole policy element taken
        // from the second child of the P3P root.
        Assert.assertTrue("<policy> element expression does not match adaeuquate <policy> element.",
                ruleExpr.matches(policyElt));
    }

    /**
     * Test matching of elements, that contain different attributes.
     * 
     * @throws InvalidRulesetException
     * @throws InvalidPolicyException
     * @throws JDOMException
     * @throws NonsensicalMatchingException
     */
    public void testAttributeMatching() throws InvalidRulesetException, InvalidPolicyException,
            JDOMException, NonsensicalMatchingException {

        // P3P side
        File policyFile = new File(testDir, "secondPolicy.p3p");
        // Same layout as the first policy: the policy is element child 1 of the root, the
        // statements container is its third child, the first statement sits under that, and the
        // IMG element is the statement's second child.
        Element policyXml = (Element) new SAXBuilder().build(policyFile).getRootElement()
                .getChildren().get(1);
        Element statementsXml = (Element) policyXml.getChildren().get(2);
        Element statementXml = (Element) statementsXml.getChildren().get(0);
        Element imgXml = (Element) statementXml.getChildren().get(1);
        // Only statementElt is given a father (statementsElt); policyElt, statementsElt and imgElt
        // are built with null fathers and a null policy.
        P3pElement policyElt = P3pElement.createForElementAndFather(policyXml, null, null);
        P3pElement statementsElt = P3pElement.createForElementAndFather(statementsXml, null, null);
        P3pElement statementElt = P3pElement.createForElementAndFather(statementXml, statementsElt,
                null);
        P3pElement imgElt = P3pElement.createForElementAndFather(imgXml, null, null);

        // APPEL side
        File rulesetFile = new File(testDir, "secondRuleRequestsSecondPolicy.appel");
        // From here the APPEL side is read from a ruleset file holding several rules, each reached
        // through its position under the root.
        Element rulesetXml = new SAXBuilder().build(rulesetFile).getRootElement();

        // imgAttrXml is the first child of the first rule element; statementRef and disputes1 are
        // its first and second children, and each deeper variable takes the first child of the one
        // before.
        Element imgAttrXml = (Element) ((Element) rulesetXml.getChildren().get(0)).getChildren()
                .get(0);
        Element statementRef = (Element) imgAttrXml.getChildren().get(0);
        Element statementRefIds = (Element) statementRef.getChildren().get(0);
        Element refIdPro = (Element) statementRefIds.getChildren().get(0);
        Element disputes1 = (Element) imgAttrXml.getChildren().get(1);
        Element disputesRecipient = (Element) disputes1.getChildren().get(0);
        Element recipientRef = (Element) disputesRecipient.getChildren().get(0);

        // secondRule goes three levels down: first child of the first child of the ruleset's
        // second element.
        Element secondRule = (Element) ((Element) ((Element) rulesetXml.getChildren().get(1))
                .getChildren().get(0)).getChildren().get(0);
        // disputesRemedies is the first child of secondRule and remedyRemedies the first child of
        // that; the latter gives remediesRemediesExpr below.
        Element disputesRemedies = (Element) secondRule.getChildren().get(0);
        Element remedyRemedies = (Element) disputesRemedies.getChildren().get(0);

        ElementExpression statementRefExpr = ElementExpression.createForElementAndFather(
                statementRef, null);
        ElementExpression statementRefIdsExpr = ElementExpression.createForElementAndFather(
                statementRefIds, null);
        ElementExpression refIdProExpr = ElementExpression.createForElementAndFather(refIdPro,
                null);
        ElementExpression disputes1Expr = ElementExpression.createForElementAndFather(disputes1,
                null);
        ElementExpression disputesRecipientExpr = ElementExpression.createForElementAndFather(
                disputesRecipient, null);

        // secondRuleExpr and thirdRuleExpr are both built from the same secondRule element; only
        // secondRuleExpr takes part in matching, and thirdRuleExpr is only checked for non-null.
        ElementExpression secondRuleExpr = ElementExpression
                .createForElementAndFather(secondRule, null);
        ElementExpression thirdRuleExpr = ElementExpression.createForElementAndFather(secondRule,
                null);
        ElementExpression remediesRemediesExpr = ElementExpression.createForElementAndFather(
                remedyRemedies, null);

        // These checks assert only that the factories returned objects and that recipientRef was
        // found at the expected index; none of them matches anything.
        Assert.assertTrue(thirdRuleExpr != null);
        Assert.assertTrue(imgElt != null);
        Assert.assertTrue(recipientRef != null);
        Assert.assertTrue(policyElt != null);

        // Matching
        Assert.assertTrue("<IMG/> has not equal name to <IMG/>", imgElt.hasEqualName("IMG"));
        // The assertion expects true: an expression with no attributes must accept an IMG element
        // that carries some, so missing attributes on the APPEL side do not restrict the match.
        Assert.assertTrue("<IMG/> without attributes does not match <IMG/> with atributes.",
                remediesRemediesExpr.matches(imgElt));
        // Here the expression carries the same attributes as the IMG element and must also match
        // it.
        Assert.assertTrue("<IMG/> does not match <IMG/> with the same atributes.", refIdProExpr
                .matches(imgElt));

        // These two are negated, so matches must return false: once for an attribute value that
        // differs and once for an attribute the P3P element lacks.
        Assert.assertTrue("<DISPUTES/> does match <DISPUTES/> with differring attribute values",
                !statementRefIdsExpr.matches(statementElt));
        Assert.assertTrue("<DISPUTES/> does match <DISPUTES/> with lacking attribute", !disputesRecipientExpr
                .matches(statementElt));
        // The three group checks run different expressions against the same statementsElt: the
        // first two must fail and secondRuleExpr must succeed.
        Assert.assertTrue("<DISPUTES-GROUP/> matching error [1]", !statementRefExpr
                .matches(statementsElt));
        Assert.assertTrue("<DISPUTES-GROUP/> matching error [2]", !disputes1Expr
                .matches(statementsElt));
        Assert.assertTrue("<DISPUTES-GROUP/> matching error [3]", secondRuleExpr
                .matches(statementsElt));
    }

    /**
     * Test matching of elements, that contain different attributes and lacking attributes.
     * 
     * @throws InvalidRulesetException
     * @throws InvalidPolicyException
     * @throws JDOMException
     * @throws NonsensicalMatchingException
     */
    public void testAttributeMatchingFurthermore() throws InvalidRulesetException,
            InvalidPolicyException, JDOMException, NonsensicalMatchingException {

        // P3P side
        File policyFile = new File(testDir, "secondPolicy.p3p");
        // The P3P side is laid out as in testAttributeMatching, plus the policy's fourth child, an
        // extensions container, whose third child holds the elements compared below.
        Element policyXml = (Element) new SAXBuilder().build(policyFile).getRootElement()
                .getChildren().get(1);
        Element statementsXml = (Element) policyXml.getChildren().get(2);
        Element statementXml = (Element) statementsXml.getChildren().get(0);
        Element imgXml = (Element) statementXml.getChildren().get(1);
        Element extensionsXml = (Element) policyXml.getChildren().get(3);
        // extensionXml is the third child of extensionsXml; extension1stXml and extensionLastXml
        // are its first and third children.
        Element extensionXml = (Element) extensionsXml.getChildren().get(2);
        Element extension1stXml = (Element) extensionXml.getChildren().get(0);
        Element extensionLastXml = (Element) extensionXml.getChildren().get(2);

        // The extension elements form a father chain: extensionsXml is wrapped with policyElt as
        // father, extensionElt hangs under that wrapper, and both extension children take
        // extensionElt as father.
        P3pElement policyElt = P3pElement.createForElementAndFather(policyXml, null, null);
        // The statements wrapper is built inline only to serve as father; no variable keeps it.
        P3pElement statementElt = P3pElement.createForElementAndFather(statementXml, P3pElement.createForElementAndFather(statementsXml, null, null), null);
        P3pElement imgElt = P3pElement.createForElementAndFather(imgXml, null, null);
        P3pElement extensionElt = P3pElement.createForElementAndFather(extensionXml, P3pElement.createForElementAndFather(extensionsXml, policyElt, null), null);
        P3pElement extension1stElt = P3pElement.createForElementAndFather(extension1stXml, extensionElt, null);
        P3pElement extensionLastElt = P3pElement.createForElementAndFather(extensionLastXml, extensionElt, null);

        // These are JDOM attribute lists taken straight from the XML, not from the P3pElement
        // wrappers; P3pAttributeExpressions.match compares them with an expression's attribute
        // patterns.
        List policyAttributes = policyXml.getAttributes();
        List extension1stAttributes = extension1stXml.getAttributes();
        List extensionLastAttributes= extensionLastXml.getAttributes();

        // APPEL side
        File rulesetFile = new File(testDir, "secondRuleRequestsSecondPolicy.appel");
        Element ruleset = new SAXBuilder().build(rulesetFile).getRootElement();
        // Unlike the earlier tests, the rule here is the ruleset's fourth element child itself,
        // and its three children are the expressions used below.
        Element rule = (Element) ruleset.getChildren().get(3);
        Element expression1 = (Element) rule.getChildren().get(0);
        Element expression2 = (Element) rule.getChildren().get(1);
        Element expression3 = (Element) rule.getChildren().get(2);
        // expression3Child is the first child of expression3; each of its first three children is
        // stepped over to reach that child's own first child.
        Element expression3Child = (Element) expression3.getChildren().get(0);
        Element expression3Child1 = (Element) ((Element)expression3Child.getChildren().get(0)).getChildren().get(0);
        Element expression3Child2 = (Element) ((Element)expression3Child.getChildren().get(1)).getChildren().get(0);
        Element expression3Child3 = (Element) ((Element)expression3Child.getChildren().get(2)).getChildren().get(0);

        // Building up the expressions
        AppelRule r = new AppelRule(rule);
        ElementExpression expression1ExpressionAppel = ElementExpression
                .createForElementAndFather(expression1, r);
        // The cast assumes the factory returns a P3pElementExpression for this XML; any other
        // ElementExpression subtype would throw ClassCastException here instead of reaching the
        // assertions.
        P3pAttributeExpressions attributes1 = new P3pAttributeExpressions((P3pElementExpression) expression1ExpressionAppel);
        ElementExpression expression2ExpressionAppel = ElementExpression
        .createForElementAndFather(expression2, r);
        P3pAttributeExpressions attributes2 = new P3pAttributeExpressions((P3pElementExpression) expression2ExpressionAppel);
        ElementExpression expression3ExpressionAppel = ElementExpression
        .createForElementAndFather(expression3, r);
        // The level between expression3Child and its grandchildren gets no expression of its own,
        // so each grandchild expression takes expression3ChildExpressionAppel directly as its
        // father.
        ElementExpression expression3ChildExpressionAppel = ElementExpression.createForElementAndFather(expression3Child, expression3ExpressionAppel);
        ElementExpression expression3Child1ExpressionAppel = ElementExpression.createForElementAndFather(expression3Child1, expression3ChildExpressionAppel);
        ElementExpression expression3Child2ExpressionAppel = ElementExpression.createForElementAndFather(expression3Child2, expression3ChildExpressionAppel);
        ElementExpression expression3Child3ExpressionAppel = ElementExpression.createForElementAndFather(expression3Child3, expression3ChildExpressionAppel);

        // Every attribute-expression set is built from an expression that already has its father,
        // so the chains set up above are complete before any match runs.
        P3pAttributeExpressions attributes3 = new P3pAttributeExpressions((P3pElementExpression) expression3ExpressionAppel);
        P3pAttributeExpressions attributes3Child1 = new P3pAttributeExpressions((P3pElementExpression) expression3Child1ExpressionAppel);
        P3pAttributeExpressions attributes3Child2 = new P3pAttributeExpressions((P3pElementExpression) expression3Child2ExpressionAppel);
        P3pAttributeExpressions attributes3Child3 = new P3pAttributeExpressions((P3pElementExpression) expression3Child3ExpressionAppel);
       
        // These only assert that the wrappers were created; the statement and IMG elements are not
        // used for matching in this test.
        Assert.assertTrue(statementElt != null);
        Assert.assertTrue(imgElt != null);
        
        // Matching
        Assert.assertTrue("Attribute matching for the same string does not work", attributes1.match(policyAttributes));
        Assert.assertTrue("Non-matching attribute string matched", !attributes2.match(policyAttributes));
        Assert.assertTrue("Attribute matching did not work with wildcards.", attributes3.match(policyAttributes));
        // The name checks confirm that the indices picked the admin and develop elements, so the
        // next three assertions compare the intended attributes.
        Assert.assertTrue("<admin/> has not equal name to admin", extension1stElt.hasEqualName("admin"));
        Assert.assertTrue("<develop/> has not equal name to develop", extensionLastElt.hasEqualName("develop"));
        // Per their messages, these cover default attribute values: the first child's pattern must
        // accept the admin attributes, the second must reject the develop attributes, and the
        // third, using wildcards, must accept them.
        Assert.assertTrue("Attribute matching did not work for default values.", attributes3Child1.match(extension1stAttributes));
        Assert.assertTrue("Bad attribute matching for default values.", !attributes3Child2.match(extensionLastAttributes));
        Assert.assertTrue("Attribute matching did not work for default values and wildcards.", attributes3Child3.match(extensionLastAttributes));

    }

    /**
     * Test the <code>and</code> and <code>non-or</code> connectives.
     * 
     * @throws InvalidPolicyException
     * @throws InvalidRulesetException
     * @throws JDOMException
     * @throws NonsensicalMatchingException
     * @throws MalformedURLException
     * @throws P3PDocumentNotConstructableException
     * @throws NoSuchPolicyException
     */
    public void testAndOrNonAndNonOrConnectives() throws InvalidPolicyException,
            InvalidRulesetException, JDOMException, NonsensicalMatchingException,
            MalformedURLException, P3PDocumentNotConstructableException, NoSuchPolicyException {

        // P3P side
        File policyFile = new File(testDir, "secondPolicy.p3p");
        // The DOM navigation mirrors the earlier tests, but here dataGroupXml is the policy's
        // first child, index 0, and the statement's first two children are taken as recipientXml
        // and purposeXml.
        Element policyXml = (Element) new SAXBuilder().build(policyFile).getRootElement()
                .getChildren().get(1);
        Element statementsXml = (Element) policyXml.getChildren().get(2);
        Element statementXml = (Element) statementsXml.getChildren().get(0);
        Element recipientXml = (Element) statementXml.getChildren().get(0);
        Element purposeXml = (Element) statementXml.getChildren().get(1);
        Element dataGroupXml = (Element) policyXml.getChildren().get(0);
        // The same policy file is loaded a second time through PolicyCollection to get a Policy
        // object that the wrappers below receive.
        File policyFile2 = new File(testDir, "secondPolicy.p3p");
        // The URL only goes to the PolicyCollection constructor together with the file; new URL
        // throws MalformedURLException for an unknown protocol, hence that exception in the throws
        // clause.
        URL fakeUrl = new URL("HTTP://www.placeholder.example/policies/url.url");
        // Looks up the policy named One inside the collection; this lookup and the collection
        // constructor are the path that brings NoSuchPolicyException and
        // P3PDocumentNotConstructableException into the throws clause.
        Policy policy = new PolicyCollection(policyFile2, fakeUrl)
                .getPolicyByName("One");
        // Every P3pElement in this test gets the Policy as third argument and a null father, so
        // none of them is chained to another.
        P3pElement policyElt = P3pElement.createForElementAndFather(policyXml, null, policy);
        P3pElement statementsElt = P3pElement.createForElementAndFather(statementsXml, null,
                policy);
        P3pElement statementElt = P3pElement
                .createForElementAndFather(statementXml, null, policy);
        P3pElement recipientElt = P3pElement.createForElementAndFather(recipientXml, null,
                policy);
        P3pElement purposeElt = P3pElement.createForElementAndFather(purposeXml, null, policy);
        P3pElement dataGroupElt = P3pElement.createForElementAndFather(dataGroupXml, null,
                policy);

        // APPEL side
        File rulesetFile = new File(testDir, "connectivesSecondPolicy.appel");
        // The ruleset file is the one built for connective tests, read independently of the P3P
        // side.
        Element rulesetXml = new SAXBuilder().build(rulesetFile).getRootElement();

        // firstRule
        Element firstRule = (Element) ((Element) rulesetXml.getChildren().get(0)).getChildren()
                .get(0);
        // Under firstRule, the first child is an expression with two children compared separately;
        // secondRule and thirdRule are firstRule's second and third children, not separate rules.
        Element disputesRecipientChecksAnd = (Element) firstRule.getChildren().get(0);
        Element disputesRecipient1 = (Element) disputesRecipientChecksAnd.getChildren().get(0);
        Element disputesRecipient2 = (Element) disputesRecipientChecksAnd.getChildren().get(1);

        // second Rule
        Element secondRule = (Element) firstRule.getChildren().get(1);
        // secondRule's first child holds two children, description and IMG, each wrapped
        // separately below.
        Element descriptionChecksNonAnd = (Element) secondRule.getChildren().get(0);
        Element description = (Element) descriptionChecksNonAnd.getChildren().get(0);
        Element IMG = (Element) descriptionChecksNonAnd.getChildren().get(1);

        // third Rule
        Element thirdRule = (Element) firstRule.getChildren().get(2);

        // Every expression in this test is built with a null father, so each one is matched on its
        // own.
        ElementExpression firstRuleExpr = ElementExpression.createForElementAndFather(firstRule,
                null);
        ElementExpression disputesRecipientChecksAndExpr = ElementExpression
                .createForElementAndFather(disputesRecipientChecksAnd, null);
        ElementExpression disputesRecipientExpr1 = ElementExpression.createForElementAndFather(
                disputesRecipient1, null);
        ElementExpression disputesRecipientExpr2 = ElementExpression.createForElementAndFather(
                disputesRecipient2, null);
        ElementExpression secondRuleExpr = ElementExpression.createForElementAndFather(secondRule,
                null);
        ElementExpression descriptionChecksNonAndExpr = ElementExpression
                .createForElementAndFather(descriptionChecksNonAnd, null);
        ElementExpression descriptionExpr = ElementExpression.createForElementAndFather(
                description, null);
        ElementExpression IMGExpr = ElementExpression.createForElementAndFather(IMG, null);
        ElementExpression thirdRuleExpr = ElementExpression
                .createForElementAndFather(thirdRule, null);

        // Only creation is checked here; neither object takes part in the matching below.
        Assert.assertTrue(recipientElt != null);
        Assert.assertTrue(descriptionChecksNonAndExpr != null);

        // Matching
        Assert.assertTrue("<DISPUTES/> should match adaequate <DISPUTES/>", disputesRecipientExpr1
                .matches(statementElt));
        // The two children of the checked expression are tested on their own first: the first must
        // match statementElt and the second must not, which sets up the next case.
        Assert.assertTrue("<DISPUTES/> does match <DISPUTES/> with wrong attributes",
                !disputesRecipientExpr2.matches(statementElt));
        // Since one child fails, the parent expression combining both must not match statementsElt
        // either.
        Assert.assertTrue(
                "Connective \"and\" has errror: should not match.",
                !disputesRecipientChecksAndExpr.matches(statementsElt)); // tests and in one
                                                                         // expression
        Assert.assertTrue(
                "LONG-DESCRIPTION containing text data does not match what it should.",
                descriptionExpr.matches(recipientElt)); // tests pcdata

        // IMGExpr is matched against purposeElt, the statement's second child, whose attributes
        // must agree with the expression's.
        Assert.assertTrue("<IMG/> does not match <IMG/> with the same atributes.", IMGExpr
                .matches(purposeElt)); // tests attributes
        // secondRuleExpr must match statementsElt, whereas the expression checked against
        // statementsElt above must not.
        Assert.assertTrue("Connective \"and\" does not match where all matches.",
                secondRuleExpr.matches(statementsElt)); // tests and in one expression
        // firstRuleExpr must match the whole policy even though one of the expressions nested
        // inside it fails on its own.
        Assert.assertTrue("Connective \"non-and\" does not match where not all matches.",
                firstRuleExpr.matches(policyElt));
        // thirdRuleExpr must match dataGroupElt, the policy's first child; per its message, this
        // holds because none of its contained expressions match.
        Assert.assertTrue("Connective \"non-or\" does not match where none matches.", thirdRuleExpr
                .matches(dataGroupElt));
    }

    // /////////////////////////////////////////////////////////////////////////
    // Test for all-exact connective matching
    // //////////////////////////////////////////////////////////////////////////

    /**
     * Test the <code>and-exact</code> connective.
     * 
     * @throws InvalidPolicyException
     * @throws InvalidRulesetException
     * @throws JDOMException
     * @throws NonsensicalMatchingException
     */
    public void testAndExactConnective() throws InvalidPolicyException, InvalidRulesetException,
            JDOMException, NonsensicalMatchingException {

        // P3P side
        File policyFile = new File(testDir, "secondPolicy.p3p");
        // Same P3P layout as before; purposeXml1 to purposeXml3 are simply the statement's first
        // three children by position.
        Element policyXml = (Element) new SAXBuilder().build(policyFile).getRootElement()
                .getChildren().get(1);
        Element statementsXml = (Element) policyXml.getChildren().get(2);
        Element statementXml = (Element) statementsXml.getChildren().get(0);
        Element purposeXml1 = (Element) statementXml.getChildren().get(0);
        Element purposeXml2 = (Element) statementXml.getChildren().get(1);
        Element purposeXml3 = (Element) statementXml.getChildren().get(2);
        Element dataGroupXml = (Element) policyXml.getChildren().get(0);

        // All wrappers here have a null father and a null policy, so matching sees each element
        // without outer context.
        P3pElement policyElt = P3pElement
                .createForElementAndFather(policyXml, null, null);
        P3pElement statementsElt = P3pElement.createForElementAndFather(statementsXml, null,
                null);
        P3pElement statementElt = P3pElement
                .createForElementAndFather(statementXml, null, null);
        P3pElement purposeElt1 = P3pElement.createForElementAndFather(purposeXml1, null,
                null);
        P3pElement purposeElt2 = P3pElement.createForElementAndFather(purposeXml2, null,
                null);
        P3pElement purposeElt3 = P3pElement.createForElementAndFather(purposeXml3, null,
                null);
        P3pElement dataGroupElt = P3pElement.createForElementAndFather(dataGroupXml, null,
                null);

        // APPEL side
        File rulesetFile = new File(testDir, "connectivesSecondPolicy.appel");
        Element rulesetXml = new SAXBuilder().build(rulesetFile).getRootElement();

        // The and-exact rule is reached through the ruleset's second element, index 1, then its
        // first child.
        Element secondRule = (Element) ((Element) rulesetXml.getChildren().get(1)).getChildren()
                .get(0);
        // disputesRecipient2 is the second child of disputesRecipient1, not of secondRule, so the
        // two and-exact expressions are nested one inside the other.
        Element disputesRecipient1 = (Element) secondRule.getChildren().get(0);
        Element disputesRemedy1 = (Element) disputesRecipient1.getChildren().get(0);

        Element disputesRecipient2 = (Element) disputesRecipient1.getChildren().get(1);
        Element disputesRemedy4 = (Element) disputesRecipient2.getChildren().get(0);

        // Named firstRuleExpr but built from secondRule, the rule element found above.
        ElementExpression firstRuleExpr = ElementExpression.createForElementAndFather(secondRule,
                null);
        ElementExpression disputesRecipientChecksExactAndExpr1 = ElementExpression
                .createForElementAndFather(disputesRecipient1, null);
        ElementExpression remedyExpr1 = ElementExpression.createForElementAndFather(
                disputesRemedy1, null);
        ElementExpression disputesRecipientChecksExactAndExpr2 = ElementExpression
                .createForElementAndFather(disputesRecipient2, null);
        ElementExpression remedyExpr2 = ElementExpression.createForElementAndFather(
                disputesRemedy4, null);

        // Non-null checks only; these wrappers and this expression are not matched in this test.
        Assert.assertTrue(purposeElt2 != null);

        Assert.assertTrue(statementsElt != null);

        Assert.assertTrue(purposeElt1 != null);
        Assert.assertTrue(dataGroupElt != null);
        Assert.assertTrue(disputesRecipientChecksExactAndExpr1 != null);

        // Matching
        Assert
                .assertTrue(
                        "<DISPUTES/> with AND-exact should not match <DISPUTES/> with more contained elements.",
                        !remedyExpr1.matches(statementElt));
        // After the negated check above, which expects remedyExpr1 to fail on statementElt,
        // remedyExpr2 must match the statement's third child.
        Assert.assertTrue("<REMEDIES/> with AND connective does match same <REMEDIES/>",
                remedyExpr2.matches(purposeElt3));
        // The inner and-exact expression must match the same statementElt the negated check above
        // used.
        Assert.assertTrue("<DISPUTES/> should match adaequate <DISPUTES/> ", disputesRecipientChecksExactAndExpr2
                .matches(statementElt));
        // Because not every contained expression matches, the and-exact rule must reject the
        // policy; compare the or-exact test below, where the same shape must match.
        Assert
                .assertTrue(
                        "<POLICY/> with AND-EXACT and not all contained expressions matching should not match <POLICY/> ",
                        !firstRuleExpr.matches(policyElt));
    }

    /**
     * Test the <code>or-exact</code> connective.
     * 
     * @throws InvalidPolicyException
     * @throws InvalidRulesetException
     * @throws JDOMException
     * @throws NonsensicalMatchingException
     */
    public void testOrExactConnective() throws InvalidPolicyException, InvalidRulesetException,
            JDOMException, NonsensicalMatchingException {

        // P3P side
        File policyFile = new File(testDir, "secondPolicy.p3p");
        // Identical P3P setup to the and-exact test, so the two connectives are judged on the same
        // elements.
        Element policyXml = (Element) new SAXBuilder().build(policyFile).getRootElement()
                .getChildren().get(1);
        Element statementsXml = (Element) policyXml.getChildren().get(2);
        Element statementXml = (Element) statementsXml.getChildren().get(0);
        Element purposeXml1 = (Element) statementXml.getChildren().get(0);
        Element purposeXml2 = (Element) statementXml.getChildren().get(1);
        Element purposeXml3 = (Element) statementXml.getChildren().get(2);
        Element dataGroupXml = (Element) policyXml.getChildren().get(0);

        P3pElement policyElt = P3pElement.createForElementAndFather(policyXml, null, null);
        P3pElement statementsElt = P3pElement.createForElementAndFather(statementsXml, null,
                null);
        P3pElement statementElt = P3pElement
                .createForElementAndFather(statementXml, null, null);
        P3pElement purposeElt1 = P3pElement.createForElementAndFather(purposeXml1, null,
                null);
        P3pElement purposeElt2 = P3pElement.createForElementAndFather(purposeXml2, null,
                null);
        P3pElement purposeElt3 = P3pElement.createForElementAndFather(purposeXml3, null,
                null);
        P3pElement dataGroupElt = P3pElement.createForElementAndFather(dataGroupXml, null,
                null);

        // APPEL side
        File rulesetFile = new File(testDir, "connectivesSecondPolicy.appel");
        Element rulesetXml = new SAXBuilder().build(rulesetFile).getRootElement();

        // second rule
        Element secondRule = (Element) ((Element) rulesetXml.getChildren().get(2)).getChildren()
                .get(0);
        // Same nesting as the and-exact test, read from the ruleset's third element, index 2,
        // which holds the or-exact rule.
        Element disputesRecipient1 = (Element) secondRule.getChildren().get(0);
        Element disputesRemedy1 = (Element) disputesRecipient1.getChildren().get(0);
        Element disputesRecipient2 = (Element) disputesRecipient1.getChildren().get(1);
        Element disputesRemedy4 = (Element) disputesRecipient2.getChildren().get(0);

        // Again named firstRuleExpr while built from the secondRule variable.
        ElementExpression firstRuleExpr = ElementExpression.createForElementAndFather(secondRule,
                null);
        ElementExpression disputesRecipientChecksExactOrExpr1 = ElementExpression
                .createForElementAndFather(disputesRecipient1, null);
        ElementExpression remedyExpr1 = ElementExpression.createForElementAndFather(
                disputesRemedy1, null);
        ElementExpression disputesRecipientChecksExactOrExpr2 = ElementExpression
                .createForElementAndFather(disputesRecipient2, null);
        ElementExpression remedyExpr2 = ElementExpression.createForElementAndFather(
                disputesRemedy4, null);

        // Creation checks only, mirroring the and-exact test.
        Assert.assertTrue(purposeElt2 != null);
        Assert.assertTrue(statementsElt != null);
        Assert.assertTrue(purposeElt1 != null);
        Assert.assertTrue(dataGroupElt != null);
        Assert.assertTrue(disputesRecipientChecksExactOrExpr1 != null);

        // Matching
        Assert
                .assertTrue(
                        "<DISPUTES/> with OR-exact should not match <DISPUTES/> with contained elements, that are not matched.",
                        !remedyExpr1.matches(statementElt));
        // Like the and-exact test, the negated check above expects remedyExpr1 to fail on
        // statementElt, and remedyExpr2 must match the statement's third child.
        Assert.assertTrue("<REMEDIES/> with OR-exact connective does match same <REMEDIES/>",
                remedyExpr2.matches(purposeElt3));
        // The inner or-exact expression must match statementElt.
        Assert.assertTrue("<DISPUTES/> should match adaequate <DISPUTES/> ", disputesRecipientChecksExactOrExpr2
                .matches(statementElt));
        // The one result that differs from the and-exact test: here the rule must match the policy
        // when one contained expression matches.
        Assert
                .assertTrue(
                        "<POLICY/> with OR-EXACT and one contained expressions matching without additional evidence should match <POLICY/> ",
                        firstRuleExpr.matches(policyElt));
    }

    /**
     * Test the PCDATA matching.
     * 
     * @throws InvalidRulesetException
     * @throws InvalidPolicyException
     * @throws JDOMException
     * @throws NonsensicalMatchingException
     */
    public void testPcdataMatching() throws InvalidRulesetException, InvalidPolicyException,
            JDOMException, NonsensicalMatchingException {

        // P3P side
        File policyFile = new File(testDir, "secondPolicy.p3p");
        // dataGroupXml here is the policy's fourth child, index 3; dataXml is its second child and
        // data1stXml its third.
        Element policyXml = (Element) new SAXBuilder().build(policyFile).getRootElement()
                .getChildren().get(1);
        Element statementsXml = (Element) policyXml.getChildren().get(2);
        Element statementXml = (Element) statementsXml.getChildren().get(0);
        Element imgXml = (Element) statementXml.getChildren().get(1);
        Element dataGroupXml = (Element) policyXml.getChildren().get(3);
        Element dataXml = (Element) dataGroupXml.getChildren().get(1);
        Element data1stXml = (Element) dataGroupXml.getChildren().get(2);
        // data1stChildXml and dataLastXml are the first and third children of data1stXml.
        Element data1stChildXml = (Element) data1stXml.getChildren().get(0);
        Element dataLastXml = (Element) data1stXml.getChildren().get(2);

        P3pElement policyElt = P3pElement.createForElementAndFather(policyXml, null, null);
        P3pElement statementElt = P3pElement.createForElementAndFather(statementXml, P3pElement.createForElementAndFather(statementsXml, null, null), null);
        P3pElement imgElt = P3pElement.createForElementAndFather(imgXml, null, null);
        // dataGroupElt takes policyElt as father, and the data wrappers take dataGroupElt or
        // data1stElt, matching their XML nesting.
        P3pElement dataGroupElt = P3pElement.createForElementAndFather(dataGroupXml,
                policyElt, null);
        P3pElement data1stElt = P3pElement.createForElementAndFather(data1stXml, dataGroupElt, null);
        P3pElement dataElt = P3pElement.createForElementAndFather(dataXml, dataGroupElt, null);
        P3pElement data1stChildElt = P3pElement.createForElementAndFather(data1stChildXml, data1stElt, null);
        P3pElement dataLastElt = P3pElement.createForElementAndFather(dataLastXml, data1stElt, null);
        
        // These attribute lists are only checked for non-null below; PCDATA matching does not use
        // them.
        List policyAttributes = policyXml.getAttributes();
        List data1stChildAttributes = data1stChildXml.getAttributes();
        List dataLastAttributes = dataLastXml.getAttributes();

        // APPEL side
        File rulesetFile = new File(testDir, "secondRuleRequestsSecondPolicy.appel");
        Element ruleset = new SAXBuilder().build(rulesetFile).getRootElement();
        // The PCDATA rule is the ruleset's fifth element child, index 4.
        Element rule = (Element) ruleset.getChildren().get(4);
        // rulesDisputes is the first child of the rule's first child and holds six remedy patterns
        // by position, each giving one case below.
        Element rulesIMG = (Element) rule.getChildren().get(0);
        Element rulesDisputes = (Element) rulesIMG.getChildren().get(0);
        Element rulesRemedies1 = (Element) rulesDisputes.getChildren().get(0);
        Element rulesRemedies2 = (Element) rulesDisputes.getChildren().get(1);
        Element rulesRemedies3 = (Element) rulesDisputes.getChildren().get(2);
        Element rulesRemedies4 = (Element) rulesDisputes.getChildren().get(3);
        Element rulesRemedies5 = (Element) rulesDisputes.getChildren().get(4);
        Element rulesRemedies6 = (Element) rulesDisputes.getChildren().get(5);
        

        // The rulesIMG expression is built inline with an AppelRule father and passed straight in
        // as father of the rulesDisputes expression, giving the chain rule, IMG, disputes.
        ElementExpression rulesDisputesExpressionAppel = ElementExpression.createForElementAndFather(rulesDisputes, ElementExpression.createForElementAndFather(rulesIMG, new AppelRule(rule)));
        // All six pattern expressions share rulesDisputesExpressionAppel as father and are
        // compared with dataElt, except the sixth.
        ElementExpression remedies1Appel = ElementExpression.createForElementAndFather(rulesRemedies1, rulesDisputesExpressionAppel);
        ElementExpression remedies2Appel = ElementExpression.createForElementAndFather(rulesRemedies2, rulesDisputesExpressionAppel);
        ElementExpression remedies3Appel = ElementExpression.createForElementAndFather(rulesRemedies3, rulesDisputesExpressionAppel);
        ElementExpression remedies4Appel = ElementExpression.createForElementAndFather(rulesRemedies4, rulesDisputesExpressionAppel);
        ElementExpression remedies5Appel = ElementExpression.createForElementAndFather(rulesRemedies5, rulesDisputesExpressionAppel);
        ElementExpression remedies6Appel = ElementExpression.createForElementAndFather(rulesRemedies6, rulesDisputesExpressionAppel);
        
        // Non-null checks only; the matching below uses only dataElt and data1stElt.
        Assert.assertTrue(imgElt != null);
        Assert.assertTrue(statementElt != null);
        Assert.assertTrue(data1stChildElt != null);
        Assert.assertTrue(dataLastElt != null);
        Assert.assertTrue(policyAttributes != null);
        Assert.assertTrue(data1stChildAttributes != null);
        Assert.assertTrue(dataLastAttributes != null);

        // Matching
        Assert.assertTrue("PCDATA matching for the same string failed", remedies1Appel
                .matches(dataElt));
        // Patterns two to four must still match dataElt when, per their messages, whitespace,
        // comments or a '*' differ from the exact text.
        Assert.assertTrue("PCDATA matching with additional whitespace adn comment failed",
                remedies2Appel.matches(dataElt));
        Assert.assertTrue("PCDATA matching with with additional whitespace and comments failed",
                remedies3Appel.matches(dataElt));
        Assert.assertTrue("PCDATA matching with '*' failed", remedies4Appel
                .matches(dataElt));
        // The fifth pattern must fail: a differing pattern cannot match.
        Assert.assertTrue("PCDATA matched wrong pattern", !remedies5Appel.matches(dataElt));
        // The sixth pattern is compared with data1stElt instead; per the message, a pattern made
        // only of stars, whitespace and a comment must match an element with no PCDATA.
        Assert.assertTrue("PCDATA with only stars, whitespace and comment did not match missing PCDATA",
                remedies6Appel.matches(data1stElt));
    }
    
    // /////////////////////////////////////////////////////////////////
    // Helper methods
    // /////////////////////////////////////////////////////////////////

    protected void setUp() {

    }

    /**
     * Both fixture hooks are empty because each test parses its own files and builds its own
     * objects, so no state carries over from one test to the next.
     */
    protected void tearDown() {

    }
}
