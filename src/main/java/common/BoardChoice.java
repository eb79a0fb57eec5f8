/*
 * One entry in a board choice list. For a class name, it instantiates interfaces.<name> by
 * reflection and copies its boardName and boardId. For null, it shows "Empty   " with id 0.
 * toString gives the text that is displayed.
 */
package common;

public class BoardChoice{
        String buttonName;
        String className;
        int boardId;
        public BoardChoice(String _className){
            className = _className;

		if (className != null){
			try{
                // If a reflection call fails, the error is ignored, leaving buttonName null and
                // boardId 0.
                AnyBoard anyBoard= (AnyBoard) Class.forName("interfaces."+className).newInstance();
                buttonName = anyBoard.boardName;
				boardId = anyBoard.boardId;
			}catch(java.lang.ClassNotFoundException ex){
			}catch(java.lang.IllegalAccessException ex){
			}catch(java.lang.InstantiationException ex){
			}
                    }
        else{
		buttonName = "Empty   ";
		boardId = 0;
            }
         }

        public String toString(){
            return buttonName;
        }

        public String getClassName(){
            return className;
         }
    }
