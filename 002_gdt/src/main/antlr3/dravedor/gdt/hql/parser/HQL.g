/*
 * HQL grammar of GDT. The tree: HQL over QUERYCLAUSE, UPDATESTATEMENT, DELETECLAUSE or INSERTCLAUSE.
 * Clause nodes carry the position of their keyword. Field references are PATH nodes over their
 * identifiers, sub-queries are SUBQUERYCLAUSE nodes over a QUERYCLAUSE. The numbers of the tree
 * tokens that HQLStatement reads are fixed in imports/HQLTokens.tokens, which numbers every token
 * without gaps: the parser's tokenNames, which error recovery reads, are indexed by token type.
 */
grammar HQL;

options {
	output = AST;
	ASTLabelType = CommonTree;
	tokenVocab = HQLTokens;
}

@header {
package dravedor.gdt.hql.parser;
}

@lexer::header {
package dravedor.gdt.hql.parser;
}

@members {
	/** In content assist a field may end with a dot: the cursor follows it. */
	public boolean assist;

	/** Errors are counted, not shown; ASTHelper decides whether they fail the parse. */
	@Override
	public void displayRecognitionError(String[] tokenNames, RecognitionException e) {
	}
}

@lexer::members {
	/** Characters that start no token count as syntax errors. */
	@Override
	public void reportError(RecognitionException e) {
		state.syntaxErrors++;
	}
}

statement
	: (queryClause | updateStatement | deleteClause | insertClause) EOF
		-> ^(HQL queryClause? updateStatement? deleteClause? insertClause?)
	;

queryClause
	: selectClause? fromClause whereClause? groupClause? orderClause?
		-> ^(QUERYCLAUSE[$start, "QUERYCLAUSE"] selectClause? fromClause whereClause? groupClause? orderClause?)
	;

selectClause
	: SELECT DISTINCT? (selectItem (COMMA selectItem)*)?
		-> ^(SELECTCLAUSE[$SELECT, "SELECTCLAUSE"] selectItem*)
	;

selectItem
	: expression (AS? IDENT)?
		-> ^(SELECTITEM expression)
	;

fromClause
	: FROM fromItem (COMMA fromItem | joinClause)*
		-> ^(FROMCLAUSE[$FROM, "FROMCLAUSE"] fromItem* joinClause*)
	;

fromItem
	: IDENT (AS? IDENT)?
		-> ^(FROMITEM IDENT+)
	;

joinClause
	: (LEFT | RIGHT | INNER | FULL)? OUTER? JOIN fromItem (ON expression)?
		-> ^(JOINCLAUSE[$JOIN, "JOINCLAUSE"] fromItem expression?)
	;

whereClause
	: WHERE expression
		-> ^(WHERECLAUSE[$WHERE, "WHERECLAUSE"] expression)
	;

groupClause
	: GROUP BY expression (COMMA expression)* (HAVING expression)?
		-> ^(GROUPCLAUSE[$GROUP, "GROUPCLAUSE"] expression+)
	;

orderClause
	: ORDER BY orderItem (COMMA orderItem)*
		-> ^(ORDERCLAUSE[$ORDER, "ORDERCLAUSE"] orderItem+)
	;

orderItem
	: expression (ASC | DESC)?
		-> ^(ORDERITEM expression)
	;

updateStatement
	: UPDATE (fromItem | { if (!assist) state.syntaxErrors++; }) (SET setItem (COMMA setItem)* | { if (!assist) state.syntaxErrors++; }) whereClause?
		-> ^(UPDATESTATEMENT ^(UPDATECLAUSE[$UPDATE, "UPDATECLAUSE"] fromItem?) ^(SETCLAUSE[$SET, "SETCLAUSE"] setItem+)? whereClause?)
	;

setItem
	: path EQ expression
		-> ^(SETITEM path expression)
	;

deleteClause
	: DELETE FROM? fromItem whereClause?
		-> ^(DELETECLAUSE ^(DELETETABLE[$DELETE, "DELETETABLE"] fromItem) whereClause?)
	;

insertClause
	: INSERT INTO IDENT? (LPAREN path (COMMA path)* RPAREN)? queryClause
		-> ^(INSERTCLAUSE ^(INSERTTABLE[$INSERT, "INSERTTABLE"] IDENT? ^(INSERTFIELDS path*)) queryClause)
	;

expression
	: andExpression (OR^ andExpression)*
	;

andExpression
	: notExpression (AND^ notExpression)*
	;

notExpression
	: NOT^ notExpression
	| EXISTS^ subQuery
	| predicate
	;

predicate
	: additive
		( (EQ | NE | LT | GT | LE | GE)^ additive
		| IS^ NOT? NULL
		| NOT? IN^ inList
		| NOT? LIKE^ additive
		| NOT? BETWEEN^ additive AND! additive
		)?
	;

inList
	: subQuery
	| LPAREN expression (COMMA expression)* RPAREN -> ^(INLIST expression+)
	;

additive
	: multiplicative ((PLUS | MINUS)^ multiplicative)*
	;

multiplicative
	: unary ((STAR | DIV)^ unary)*
	;

unary
	: MINUS^ unary
	| primary
	;

primary
	: (LPAREN (SELECT | FROM)) => subQuery
	| LPAREN! expression RPAREN!
	| (IDENT LPAREN) => function
	| path
	| NUMBER
	| STRING
	| PARAM
	| NULL
	| TRUE
	| FALSE
	;

subQuery
	: LPAREN queryClause RPAREN
		-> ^(SUBQUERYCLAUSE[$LPAREN, "SUBQUERYCLAUSE"] queryClause)
	;

function
	: IDENT LPAREN (STAR | DISTINCT? expression (COMMA expression)*)? RPAREN
		-> ^(FUNCTION IDENT expression*)
	;

path
	: IDENT (DOT (IDENT | { if (!assist) state.syntaxErrors++; }))*
		-> ^(PATH IDENT+)
	;

SELECT : S E L E C T ;
FROM : F R O M ;
WHERE : W H E R E ;
GROUP : G R O U P ;
ORDER : O R D E R ;
BY : B Y ;
HAVING : H A V I N G ;
AS : A S ;
AND : A N D ;
OR : O R ;
NOT : N O T ;
IN : I N ;
IS : I S ;
LIKE : L I K E ;
BETWEEN : B E T W E E N ;
EXISTS : E X I S T S ;
NULL : N U L L ;
TRUE : T R U E ;
FALSE : F A L S E ;
UPDATE : U P D A T E ;
SET : S E T ;
DELETE : D E L E T E ;
INSERT : I N S E R T ;
INTO : I N T O ;
DISTINCT : D I S T I N C T ;
JOIN : J O I N ;
LEFT : L E F T ;
RIGHT : R I G H T ;
INNER : I N N E R ;
FULL : F U L L ;
OUTER : O U T E R ;
ON : O N ;
ASC : A S C ;
DESC : D E S C ;

IDENT : ('a'..'z' | 'A'..'Z' | '_' | '$') ('a'..'z' | 'A'..'Z' | '_' | '$' | '0'..'9')* ;
NUMBER : ('0'..'9')+ ('.' ('0'..'9')+)? ;
STRING : '\'' (~'\'' | '\'\'')* '\'' ;
PARAM : ':' IDENT | '?' ('0'..'9')* ;
EQ : '=' ;
NE : '<>' | '!=' ;
LE : '<=' ;
GE : '>=' ;
LT : '<' ;
GT : '>' ;
PLUS : '+' ;
MINUS : '-' ;
STAR : '*' ;
DIV : '/' ;
COMMA : ',' ;
DOT : '.' ;
LPAREN : '(' ;
RPAREN : ')' ;
WS : (' ' | '\t' | '\r' | '\n')+ { $channel = HIDDEN; } ;

fragment A : 'a' | 'A' ; fragment B : 'b' | 'B' ; fragment C : 'c' | 'C' ; fragment D : 'd' | 'D' ;
fragment E : 'e' | 'E' ; fragment F : 'f' | 'F' ; fragment G : 'g' | 'G' ; fragment H : 'h' | 'H' ;
fragment I : 'i' | 'I' ; fragment J : 'j' | 'J' ; fragment K : 'k' | 'K' ; fragment L : 'l' | 'L' ;
fragment M : 'm' | 'M' ; fragment N : 'n' | 'N' ; fragment O : 'o' | 'O' ; fragment P : 'p' | 'P' ;
fragment R : 'r' | 'R' ; fragment S : 's' | 'S' ; fragment T : 't' | 'T' ; fragment U : 'u' | 'U' ;
fragment V : 'v' | 'V' ; fragment W : 'w' | 'W' ; fragment X : 'x' | 'X' ; fragment Y : 'y' | 'Y' ;
