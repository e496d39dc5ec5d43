/*
 * Reads comma-separated lines from a Reader into a caller-supplied array, one line per readLine
 * call, using a StreamTokenizer set up to treat quotes and commas specially.
 */
package com.pribevio.rbloois.io;

import java.io.Reader;
import java.io.StreamTokenizer;

public class CSVReader 
{
  StreamTokenizer tokenizer;
  Reader reader;

  public CSVReader(Reader reader)
  {
    this.reader = reader;
    tokenizer = new StreamTokenizer(reader);
    tokenizer.resetSyntax();
    // Space through 255 become word characters, so spaces stay inside values, while newline
    // characters stay ordinary tokens that end a line.
    tokenizer.wordChars(' ', 255);
    tokenizer.quoteChar('"');
    tokenizer.ordinaryChar(',');
  }

  public boolean readLine(String[] fields) throws Exception 
  {
    int ret;

    for (int i = 0; i < fields.length; i++)
      fields[i] = "";

    int fld = 0;
    int prev = 0;
    ret = tokenizer.nextToken();

    if (ret == StreamTokenizer.TT_EOF)
      return false; // end of file

    while ((ret != StreamTokenizer.TT_EOF) && (ret != '\n') && (ret != '\r'))
    {
      // Tokens past the array's last field are read but dropped.
      if (fld < fields.length)
      {
        if (ret == ',') 
          fld++;
        else if (ret == StreamTokenizer.TT_NUMBER)
          fields[fld] = Double.toString(tokenizer.nval);
        else if (ret == StreamTokenizer.TT_WORD)
          fields[fld] += tokenizer.sval;
        else if (ret == '"')
          // A doubled quote inside a quoted value stands for one quote.
          fields[fld] += (prev == '"' ? "\"" : "") + tokenizer.sval;
        else
          fields[fld] += (char) ret;
      }

      prev = ret;
      ret = tokenizer.nextToken();
    }

    // skip empty lines
    while ((ret == '\n') || (ret == '\r'))
      ret = tokenizer.nextToken();
    
    // Pushes back the first token after the line breaks so the next call reads it first; when that
    // token is EOF, the next call returns false.
    tokenizer.pushBack();

    return true;
  }

  public void close() throws Exception {
    reader.close();
  }

}
